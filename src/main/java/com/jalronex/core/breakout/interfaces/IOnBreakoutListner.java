/*
 * Receives breakout events. BreakoutImplementations calls reconnectAndJoinToBreakoutRoom after
 * both a successful join and a successful parent-room rejoin, possibly with null room info.
 */
package com.jalronex.core.breakout.interfaces;

import com.jalronex.core.breakout.data.BreakoutRoomEnd;
import com.jalronex.core.breakout.data.BreakoutRoomInfo;
import com.jalronex.core.entity.data.Participant;

public interface IOnBreakoutListner {
    void onBreakoutRoomEnd(BreakoutRoomEnd breakoutRoomEnd);
    void onBreakoutRecall(BreakoutRoomEnd breakoutRoomEnd);
    void reconnectAndJoinToBreakoutRoom(BreakoutRoomInfo breakoutRoomInfo);
    void onBreakoutJoinInvitationBy(Participant participant);
}
