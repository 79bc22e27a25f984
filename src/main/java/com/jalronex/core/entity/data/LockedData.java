/*
 * Carries one locked flag, which starts false until setLocked is called.
 */
package com.jalronex.core.entity.data;

public final class LockedData {
    private boolean locked;

    public final boolean getLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
}
