/*
 * Holds one pending flag, which reads false until setPending is called.
 */
package com.jalronex.core.entity.data;

public final class PendingData {
    private boolean pending;

    public final boolean getPending() {
        return this.pending;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }
}
