/*
 * Holds only a private constant log tag for stats report processing.
 */
package com.jalronex.core.core.stat;

public final class StatReportProcessorKt {
    private static final String TAG = "StatReportProcessor";
}
