/*
 * Declares one callback that receives a callback method name and a message string.
 */
package com.jalronex.core.core.interfaces;

public interface OnSignallingEvents
{
        void onSignalReceived(String callbackMethod, String message);
}
