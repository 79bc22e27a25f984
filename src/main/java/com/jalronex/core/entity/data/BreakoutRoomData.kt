package com.jalronex.core.entity.data

/**
 * Defines an object which will provide breakout room details.
 */
data class BreakoutRoomData(
    val token: String,
    val breakoutRoomID: String,
    val to: String,
    val from: String,
)
