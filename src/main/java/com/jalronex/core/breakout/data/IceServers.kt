package com.jalronex.core.breakout.data

import java.io.Serializable

/**
 * Configuration for STUN/TURN servers used during WebRTC's ICE (Interactive Connectivity Establishment)
 * negotiation.
 *
 * These servers help peers discover IP/port combinations needed to establish a connection
 * when direct (P2P) communication is blocked by NATs or firewalls.
 */
data class IceServers(
    /**
     * URI of the STUN/TURN server (e.g., "stun:stun.l.google.com:19302").
     */
    val urls: String,

    /**
     * TURN server username.
     * Default is empty.
     */
    val username: String = "",

    /**
     * TURN server credential/password.
     * Default is empty.
     */
    val credential: String = ""
) : Serializable
