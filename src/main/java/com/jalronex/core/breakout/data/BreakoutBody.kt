package com.jalronex.core.breakout.data

/**
 * Request body of the breakout join and leave calls: the breakout token the server handed out
 * with the breakout-room-move event.
 */
data class BreakoutBody(
    val token: String
)
