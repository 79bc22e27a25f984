package com.jalronex.core.entity.data

/**
 * Defines an object which will provide device details.
 */
public data class DeviceDetails(
    val deviceName: String,
    val osVersion: String,
    val osVersionRelease: String,
    val osPatch: String,
)
