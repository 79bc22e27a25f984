package ui.listeners;

import callback.OverlayListenerB;

/**
 * 空白 {@link OverlayListenerB} 实现
 */
public final class PassthroughListenerA implements OverlayListenerB
{
}
