package com.jalronex.core.breakout.data

/**
 * Answer of the breakout join and rejoin calls: the room to reconnect to, with the meeting token,
 * signalling server and ICE servers for it.
 */
data class BreakoutRoomInfo(
    val token: String,
    val meetingID: String,
    val server: String,
    val iceServers: List<IceServers> = emptyList()
)
