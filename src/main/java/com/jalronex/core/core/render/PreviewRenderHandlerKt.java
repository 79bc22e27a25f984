/*
 * Holds only a private constant log tag for the preview renderer.
 */
package com.jalronex.core.core.render;

public final class PreviewRenderHandlerKt {
    private static final String TAG = "PreviewRenderHandler";
}
