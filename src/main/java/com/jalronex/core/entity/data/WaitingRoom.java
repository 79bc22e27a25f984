package com.jalronex.core.entity.data;

/**
 * Immutable: waiting is fixed by the constructor and has no setter.
 */
public final class WaitingRoom {
    private final boolean waiting;

    public WaitingRoom(boolean waiting) {
        this.waiting = waiting;
    }

    public final boolean getWaiting() {
        return this.waiting;
    }
}
