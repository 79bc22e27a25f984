package com.jalronex.core.entity.data

/**
 * Defines an object which will provide Mode Changes details.
 */
data class Mode(
    val mode: String,
    val waiting:Boolean
)
