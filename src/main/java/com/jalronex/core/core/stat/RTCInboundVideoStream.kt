package com.jalronex.core.core.stat

/**
 * Immutable holder for five untyped inbound video stream statistics.
 */
data class RTCInboundVideoStream(
    val jitter: Any,
    val packectRecvdPerSec: Any,
    val framesRecvdPerSec: Any,
    val framesDecodedPerSec: Any,
    val minimumPlayoutDelay: Any
)
