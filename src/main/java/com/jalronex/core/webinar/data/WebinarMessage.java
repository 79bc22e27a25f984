/*
 * Request body that sendChat posts, pairing a type string with a Chat payload under data. The
 * constructor fixes the type and payload and leaves the name blank, and every setter rejects null,
 * so all three getters always return a non-null value.
 */
package com.jalronex.core.webinar.data;

import com.jalronex.core.entity.data.Chat;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarMessage {

    private String name;
    private String type;
    private Chat data;

    public WebinarMessage(String type, Chat chat) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(chat, "chat");
        // Name is not a constructor argument, so it starts blank and stays that way unless setName
        // is called.
        this.name = "";
        this.type = type;
        data = chat;
    }

    public final Chat getData() {
        return this.data;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final void setData(Chat chat) {
        Intrinsics.checkNotNullParameter(chat, "<set-?>");
        this.data = chat;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }
}
