/*
 * Callbacks reported to the listener that the caller supplies through WebinarParams.
 */
package com.jalronex.core.webinar.interfaces;

import com.jalronex.core.entity.data.Chat;

public interface OnWebinarEvents {

    /**
     * Chat Receive
     */
    void onChatReceived(Chat chat);


    void onWebinarExitSuccess();

    /**
     * Join Room Callback
     */
    void onWebinarJoin(boolean status, String message);

}
