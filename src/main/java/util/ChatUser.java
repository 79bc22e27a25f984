package util;

import com.stfalcon.chatkit.commons.models.IUser;

/** The author of a chat message as the message list shows it: an id ("1" me, "2" the peer), a name and an avatar. */
public class ChatUser implements IUser {

    private final String id;
    private final String name;
    private String avatar;
    private final boolean online;

    public ChatUser(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    /** The message then shows no avatar. */
    public void clearAvatar() {
        avatar = null;
    }
}
