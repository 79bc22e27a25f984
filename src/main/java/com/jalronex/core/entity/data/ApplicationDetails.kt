package com.jalronex.core.entity.data

/**
 * Defines an object which will provide the details of Application and Lib.
 */
public data class ApplicationDetails(
    val appVersion: String,
    val libVersion: String,
)
