/*
 * Implements the webinar calls by holding one WSignalling connection at a time: joinWebinar builds
 * it from the params, chat sends through it, and exitWebinar disconnects it. Since signalling
 * starts out null, joinWebinar has to run before chat or exitWebinar.
 */
package com.jalronex.core.webinar;

import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.webinar.interfaces.IWebinar;
import com.jalronex.core.webinar.params.WebinarParams;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarManager implements IWebinar {

    private WSignalling signalling;

    private final String TAG = "Webinar";

    @Override
    public void chat(Chat chat) {
        Intrinsics.checkNotNullParameter(chat, "chat");
        signalling.sendEvent("chat", chat);
    }

    @Override
    public void exitWebinar() {
        signalling.disconnectServer();
    }

    @Override
    public void joinWebinar(WebinarParams params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // Disconnects any earlier connection before replacing it, so joining twice does not leave
        // the first one connected.
        if (signalling != null) {
            signalling.disconnectServer();
        }
        signalling = new WSignalling(params);
    }
}
