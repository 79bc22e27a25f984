/*
 * Answer to a breakout join request: ACCEPT makes ConferenceManager join, REJECT only logs.
 */
package com.jalronex.core.breakout;

public enum BreakOutJoinResponse {
    ACCEPT,REJECT;
}
