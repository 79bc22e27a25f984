package com.jalronex.core.breakout.data

/**
 * Defines an object which will provide the details of a breakout room that ended or recalled its
 * participants.
 */
data class BreakoutRoomEnd(
    val breakoutRoomID: String,
    val from: String
)
