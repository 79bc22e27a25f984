package com.jalronex.core.entity.data

/**
 * Defines an object which will signaling Feature.
 */
data class Feature(
    val recording: Boolean = false,
    val webinar: Boolean = false,
    val broadcast: Boolean = true,
    val breakout: Boolean = true,
    val multiBroadcast: Boolean = true,
    val documentCamera: Boolean = true
)
