package ui.listeners;

import callback.OverlayListenerA;

/**
 * 空白 {@link OverlayListenerA} 实现
 */
public final class PassthroughListenerB implements OverlayListenerA
{
}
