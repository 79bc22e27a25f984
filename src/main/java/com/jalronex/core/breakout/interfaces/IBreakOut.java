/*
 * Callbacks for returning to a parent meeting by id and for answering a breakout join.
 */
package com.jalronex.core.breakout.interfaces;

import com.jalronex.core.breakout.BreakOutJoinResponse;

public interface IBreakOut {
    void breakoutRejoinToParentRoom(String parentMeetingId);
    void breakoutRoomJoinResponse(BreakOutJoinResponse response);
}
