package ui.listeners;

import callback.OverlayListenerG;

/**
 * 空白 {@link OverlayListenerG} 实现
 */
public final class PassthroughListenerC implements OverlayListenerG
{
}
