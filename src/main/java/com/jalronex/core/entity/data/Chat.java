/*
 * Mutable holder for one chat message's fields, with no checks or conversions. All strings start
 * null, and timestamp is kept as plain text.
 */
package com.jalronex.core.entity.data;

public final class Chat {
    private String data;
    private String name;
    private String chat;
    private String from;
    /**
     * Stored as a string; nothing here parses or orders it.
     */
    private String timestamp;
    /**
     * Primitive int, so an absent value reads as 0 rather than null.
     */
    private int type;
    private String text;

    public final String getChat() {
        return this.chat;
    }

    public final String getData() {
        return this.data;
    }

    public final String getFrom() {
        return this.from;
    }

    public final String getName() {
        return this.name;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final int getType() {
        return this.type;
    }

    public final void setChat(String chat) {
        this.chat = chat;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
