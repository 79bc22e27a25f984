/*
 * Drives one video call through ConferenceManager against a local SignallingServer. A meeting
 * member's token goes into ConferenceParams, and a reflective proxy records the name of every
 * OnConferenceEvents callback into a shared set. waitFor polls that set while running the main
 * looper. The calls run in a fixed order: initConfernce, then a wait for the peer video, then
 * enableAudio and exitConfernce, then a wait for the exit event.
 */
package com.jalronex.core;

import android.app.Application;

import com.jalronex.core.core.ConferenceManager;
import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.SignalParams;
import com.jalronex.core.utils.Constants;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.signalling.SignallingServer;

/**
 * Example (README-video.md): a caller of the video library starts a call against the stand-in
 * servers, prints the events it receives, mutes, and leaves. Run with
 * mvn -q test -Dtest=VideoCallExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallExample {
    /**
     * Concurrent because the proxy may be called on another thread while waitFor reads the set. It
     * holds method names only, so an event that fires twice leaves one entry.
     */
    private final Set<String> received = ConcurrentHashMap.newKeySet();

    @Test
    public void call() throws Exception {
        try (SignallingServer server = SignallingServer.start()) {
            SignallingServer.Member patient = server.admit(server.createMeeting("Consultation"), "Patient", "guest");
            Application app = RuntimeEnvironment.getApplication();

            ConferenceParams params = new ConferenceParams();
            params.setContext(app);
            params.setSignalParams(new SignalParams(server.socketUrl(), "/socket.io/api/v1", patient.token));
            params.setBaseUrl(server.baseUrl());
            params.setOnConferenceEvents((OnConferenceEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{OnConferenceEvents.class}, (proxy, method, args) -> {
                        System.out.println("event " + method.getName() + (args == null ? "" : " " + Constants.GSON.toJson(args)));
                        received.add(method.getName());
                        // Object methods reaching the proxy need a non-null result of their
                        // primitive type, so hashCode gets 0 and equals gets false. Every other
                        // call returns null.
                        return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? false : null;
                    }));

            ConferenceManager manager = ConferenceManager.getInstance(app);
            manager.initConfernce(params);
            waitFor("onPeerVideoConnected");
            System.out.println("audio muted: " + manager.enableAudio(false));
            manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
            waitFor("onConfernceExited");
        }
    }

    /**
     * Polls at most 500 rounds of a looper drain plus a 20 ms sleep, about 10 s in all. On timeout
     * it returns without failing, and the test goes on to its next step.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !received.contains(event); i++) {
            // Runs whatever the library posted to the main looper, so callbacks delivered through
            // it reach the proxy.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
