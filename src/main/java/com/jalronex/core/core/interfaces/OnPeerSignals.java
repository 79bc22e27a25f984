/*
 * Declares one callback through which a peer reports a signal as an int type, a message and an
 * untyped data object.
 */
package com.jalronex.core.core.interfaces;

import com.jalronex.core.core.Peer;

public interface OnPeerSignals
{
        void onPeerSignal(Peer peer, int type, String message, Object data);
}
