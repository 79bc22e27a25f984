/*
 * Adapts one chat message to the chat list library's IMessage. That library reads only the id, the
 * text (here the body), the author and the creation date. The other frame fields are stored with
 * them but are not part of what IMessage reads.
 */
package util;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/** One chat message as the message list shows it, with the fields of the server's chat frame. */
public class ChatMessage implements IMessage {

    private final String id;
    private final ChatUser user;
    private final String subject;
    private final String createdBy;
    private final String to;
    private final String body;
    private final String receivedBy;
    private final Date createdAt;
    private final int status;
    private boolean selected;

    /**
     * Every value is stored as given, with no null check. The createdAt Date is kept by reference.
     */
    public ChatMessage(String id, ChatUser user, String subject, String createdBy, String to, String body,
                       String receivedBy, Date createdAt, int status) {
        this.id = id;
        this.user = user;
        this.subject = subject;
        this.createdBy = createdBy;
        this.to = to;
        this.body = body;
        this.receivedBy = receivedBy;
        this.createdAt = createdAt;
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        // The list shows the body as the message text; the subject is not included.
        return body;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the selected flag to true. No method here sets it back to false.
     */
    public void select() {
        selected = true;
    }
}
