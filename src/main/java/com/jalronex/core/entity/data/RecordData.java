/*
 * Holds one record flag, which reads false until setRecord is called.
 */
package com.jalronex.core.entity.data;

public final class RecordData {
    private boolean record;

    public final boolean getRecord() {
        return this.record;
    }

    public final void setRecord(boolean record) {
        this.record = record;
    }
}
