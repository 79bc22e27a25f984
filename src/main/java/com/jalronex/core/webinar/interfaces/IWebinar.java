package com.jalronex.core.webinar.interfaces;

import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.webinar.params.WebinarParams;

/**
 * Implemented by WebinarManager; chat and exitWebinar expect joinWebinar to have run.
 */
public interface IWebinar {
    /**
     * Send a chat message.
     */
    void chat(Chat chat);

    /**
     * Exit from webinar
     */
    void exitWebinar();

    /**
     * Join room with params
     */
    void joinWebinar(WebinarParams params);

}
