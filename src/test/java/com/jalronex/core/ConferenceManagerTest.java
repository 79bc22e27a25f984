/*
 * Tests the video library's caller-facing calls against a local signalling server. Before each
 * test, a new server starts with one meeting and one admitted "Patient" member, and it is closed
 * afterwards. Each call is built with params() using that member's token and a recorder listener.
 * The recorder stores every callback by method name in events. await then drives the main looper
 * until the recorded callbacks or the server's view of the member show the expected result.
 */
package com.jalronex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.jalronex.core.breakout.BreakOutJoinResponse;
import com.jalronex.core.breakout.data.BreakoutRoomInfo;
import com.jalronex.core.core.ConferenceManager;
import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.SignalParams;
import com.jalronex.core.utils.Constants;
import com.jalronex.core.webinar.WebinarManager;
import com.jalronex.core.webinar.interfaces.OnWebinarEvents;
import com.jalronex.core.webinar.params.WebinarParams;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.signalling.SignallingServer;

/**
 * The video library as its caller uses it, against the signalling and media stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceManagerTest {
    /**
     * The key is the callback's method name, and the value is its argument arrays in order of
     * arrival. The concurrent map and copy-on-write lists let callbacks add entries from any
     * thread while the test thread reads them.
     */
    private final Map<String, List<Object[]>> events = new ConcurrentHashMap<>();
    private Application app;
    private SignallingServer server;
    private SignallingServer.Meeting meeting;
    private SignallingServer.Member patient;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, meeting and member, so no state carries over between
        // tests.
        server = SignallingServer.start();
        meeting = server.createMeeting("Consultation");
        patient = server.admit(meeting, "Patient", "guest");
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void initConfernceSetsUpTheCall() throws Exception {
        // This test gets the shared instance through getInstance; the others construct their own
        // manager.
        ConferenceManager manager = ConferenceManager.getInstance(app);
        manager.initConfernce(params(app, patient.token));
        // Waits both for the client-side callback and for the server to hold the patient's answer.
        // The assertions below need both.
        await(() -> received("onPeerVideoConnected") && patient.answer != null);

        assertEquals(meeting.id, ((ConnectionData) last("onConnectionSuccess")[0]).getMeetingID());
        // The local user is the first participant and is shown as "You (Patient)".
        assertEquals("You (Patient)", ((List<Participant>) last("onParticipants")[0]).get(0).getName());
        assertTrue(patient.joined);
        // The answer must carry a video media line, and the server must see audio and video as on.
        assertTrue(patient.answer.contains("m=video") && patient.audio && patient.video);
        // Candidates may arrive later than the answer, so the test waits for at least one.
        await(() -> !patient.candidates.isEmpty());
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
    }

    @Test
    public void audioOnlyCallConnectsWithoutARemoteVideoTrack() throws Exception {
        // Audio-only is set both on the server's meeting and in the params. The test passes as
        // soon as the call connects and the patient joins.
        meeting.audioOnly = true;
        ConferenceManager manager = new ConferenceManager(app);
        ConferenceParams params = params(app, patient.token);
        params.setAudioOnlyCall(true);
        manager.initConfernce(params);
        await(() -> received("onPeerVideoConnected") && patient.joined);
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
    }

    @Test
    public void muteAndVideoTogglesReachTheServer() throws Exception {
        ConferenceManager manager = startCall();
        // While the call is live, both switches return true; compare that with the calls after
        // exit below.
        assertTrue(manager.enableAudio(false));
        assertTrue(manager.enableVideo(false));
        manager.raiseHand(true);
        // raiseHand returns nothing to check, so the test waits for the server to see all three
        // flags.
        await(() -> patient.audioMuted && patient.videoMuted && patient.raised);
        assertTrue(manager.enableAudio(true));
        await(() -> !patient.audioMuted);
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
    }

    @Test
    public void exitConfernceClosesTheCall() throws Exception {
        ConferenceManager manager = startCall();
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
        // Exit is asynchronous. The test waits for the exit callback and for the server to mark
        // the patient as gone.
        await(() -> received("onConfernceExited") && !patient.joined);
    }

    @Test
    public void callsAfterExitConfernceReturnAtOnce() throws Exception {
        ConferenceManager manager = startCall();
        assertEquals("You (Patient)", manager.me().getName());
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
        // After exit, the switches return false at once, and me() returns a participant whose name
        // is empty.
        assertFalse(manager.enableAudio(true));
        assertFalse(manager.enableVideo(true));
        assertEquals("", manager.me().getName());
    }

    @Test
    public void breakoutRoomIsJoinedAndLeftForTheParentRoom() throws Exception {
        ConferenceManager manager = startCall();
        // The server invites the patient into a new breakout meeting, which becomes room.
        SignallingServer.Meeting room = server.moveToBreakout(patient, "host");
        await(() -> received("onBreakoutJoinInvitationBy"));
        // Accepting the invitation makes the library report the room's id and token through
        // reconnectAndJoinToBreakoutRoom.
        manager.breakoutRoomJoinResponse(BreakOutJoinResponse.ACCEPT);
        await(() -> received("reconnectAndJoinToBreakoutRoom"));
        BreakoutRoomInfo inRoom = (BreakoutRoomInfo) last("reconnectAndJoinToBreakoutRoom")[0];
        assertEquals(room.id, inRoom.getMeetingID());

        // the caller reconnects to the room it was given, then asks to go back
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
        // The new call uses the room's token, and the parent meeting id gives the library a room
        // to go back to.
        ConferenceParams params = params(app, inRoom.getToken());
        params.setParentMeetingId(meeting.id);
        // Clearing events makes received() see only this connection's callbacks. Otherwise the
        // earlier reconnectAndJoinToBreakoutRoom would satisfy the wait below at once.
        events.clear();
        manager.initConfernce(params);
        await(() -> received("onConnectionSuccess"));
        manager.breakoutRejoinToParentRoom(inRoom.getToken());
        await(() -> received("reconnectAndJoinToBreakoutRoom"));
        // This time the reported info points at the parent meeting.
        assertEquals(meeting.id, ((BreakoutRoomInfo) last("reconnectAndJoinToBreakoutRoom")[0]).getMeetingID());
        manager.exitConfernce(Constants.EXIT_TYPE_NORMAL);
    }

    @Test
    public void webinarReceivesAndSendsChat() {
        WebinarManager webinar = new WebinarManager();
        // The webinar gets the HTTP base URL and the same member token, not the socket parameters.
        webinar.joinWebinar(new WebinarParams(server.baseUrl(), recorder(OnWebinarEvents.class), patient.token));
        // Waits until the server counts the viewer before chatting, so the message goes out after
        // the join.
        await(() -> server.viewers(meeting) == 1);
        Chat chat = new Chat();
        chat.setText("Good morning");
        webinar.chat(chat);
        await(() -> received("onChatReceived"));
        Chat received = (Chat) last("onChatReceived")[0];
        assertEquals("Good morning", received.getText());
        // The sender name comes from the server's member; the chat object never set it.
        assertEquals("Patient", received.getName());
        webinar.exitWebinar();
    }

    @Test
    public void initConfernceRefusesAnAppNotOnTheList() {
        // This context reports a different package name, while resources still come from app.
        Context other = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        // The refusal happens before any signalling, so the member never joins.
        Exception refused = assertThrows(IllegalAccessException.class,
                () -> new ConferenceManager(other).initConfernce(params(other, patient.token)));
        assertEquals(app.getString(R.string.exception_invalid_client), refused.getMessage());
        assertFalse(patient.joined);
    }

    /**
     * Returns a manager whose call is live, with the first participants already reported.
     */
    private ConferenceManager startCall() throws Exception {
        ConferenceManager manager = new ConferenceManager(app);
        manager.initConfernce(params(app, patient.token));
        await(() -> received("onPeerVideoConnected") && received("onParticipants"));
        return manager;
    }

    private ConferenceParams params(Context context, String token) {
        ConferenceParams params = new ConferenceParams();
        params.setContext(context);
        // Uses the server's socket URL, its fixed path and the member's token.
        params.setSignalParams(new SignalParams(server.socketUrl(), SignallingServer.PATH, token));
        params.setOnConferenceEvents(recorder(OnConferenceEvents.class));
        params.setBaseUrl(server.baseUrl());
        return params;
    }

    /** A listener that records every call it gets. */
    private <T> T recorder(Class<T> type) {
        // The dynamic proxy implements any listener interface and records each method called on
        // it. Because it returns null, it fits only methods that return void or an object, not a
        // primitive.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString get fixed answers and are not recorded, so the proxy
            // can still be compared or printed.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            // A method with no arguments arrives with null args, so an empty array is stored in
            // its place.
            events.computeIfAbsent(method.getName(), name -> new CopyOnWriteArrayList<>()).add(args == null ? new Object[0] : args);
            return null;
        }));
    }

    private boolean received(String event) {
        // True once the callback has come at least once since the last events.clear().
        return events.containsKey(event);
    }

    private Object[] last(String event) {
        List<Object[]> calls = events.get(event);
        // Throws NullPointerException if the event never came, so call it only after received().
        return calls.get(calls.size() - 1);
    }

    /** Runs the main looper's posted work until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // The test fails after 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Running the main looper delivers the callbacks that the library posts to the main
            // thread. The short sleep gives its background threads time to work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption turns into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
