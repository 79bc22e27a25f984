package com.stfalcon.chatkit.messages;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * Stand-in for ChatKit's MessageHolders (the library is not served by any registry here). The app
 * only implements its content checker; the stand-in list shows text messages with its own holders.
 */
public class MessageHolders {

    /** Tells whether a message has content of a custom type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }
}
