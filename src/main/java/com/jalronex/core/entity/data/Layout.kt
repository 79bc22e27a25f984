package com.jalronex.core.entity.data

/**
 * Defines an object which will provide layout details.
 */
data class Layout(
    val key: String,
    val label: String,
    val icon: String,
    val default: Boolean
)
