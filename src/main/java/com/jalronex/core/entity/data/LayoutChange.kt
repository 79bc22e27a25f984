package com.jalronex.core.entity.data

/**
 * Defines an object which will provide layout change details.
 */
data class LayoutChange(
    val layout: String,
    val from: String
)
