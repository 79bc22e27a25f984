package com.jalronex.core.entity.params

/**
 * Every field defaults to an empty string, so each is optional.
 */
data class SignalParams(
    /** signalling server url  */
    val signalUrl: String = "",

    /** signal name  */
    val signalPath: String = "",
    /** token  */
    val token: String = ""
)
