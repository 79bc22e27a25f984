/*
 * Four network quality levels, declared from worst to best.
 */
package com.jalronex.core.core.stat;

public enum NetworkStatMessage {
    VERY_POOR_TRY_ANOTHER_NETWORK,
    POOR_SWITCH_TO_AUDIO,
    MODERATE,
    BEST
}
