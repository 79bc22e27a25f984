/*
 * Tests the chat list and the conversation screen against the stub backend and its chat websocket,
 * with the patient signed in by default. The clinician's side is played in one of two ways. Either
 * a second STOMP client subscribes to the conversation's topic and parses its frames into a queue
 * the test polls, or the app's token and user are switched to the clinician's before the main
 * activity is built. Clients and the activity are recorded, so leave can disconnect and destroy
 * them after each test, ending the sessions before the rule's servers stop.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.network.ApiUtils;
import app.util.StompClient;
import app.util.StompFrame;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.LoginActivity;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.AppCurrentUser;
import util.StompClientFactory;

/**
 * The chat: the patient's chat list and his conversation with the clinician, whose side
 * is a second STOMP client signed in as her (or her own screen, when she blocks him).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The topic of this one conversation, which every party subscribes to.
     */
    private static final String TOPIC = "/topic/chat/10987654/10234567";

    @Rule
    public Backend backend = new Backend();

    private ActivityController<MainActivity> controller;
    /**
     * Every client created by party, so leave can disconnect all of them.
     */
    private final List<StompClient> parties = new ArrayList<>();
    /**
     * Saved at sign-in, because one test later overwrites the singleton's token with the
     * clinician's.
     */
    private String patientToken;

    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
        patientToken = AccessToken.getInstance().getAccessToken();
    }

    /** Leaving the screens ends their websocket sessions before the servers stop. */
    @After
    public void leave() {
        // Clients are disconnected first, then the activity is taken through pause, stop and
        // destroy.
        parties.forEach(StompClient::disconnect);
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity main() {
        // Built lazily on first use, so a test can change the token singletons before the activity
        // exists, and every later call shares the same activity.
        if (controller == null) controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return controller.get();
    }

    /** The chat tile's list (opened from the home, unless it shows), once both of his conversations show. */
    private RecyclerView chats() {
        // The tile is tapped only when the list is not already on top, for example after going
        // back from a conversation.
        if (!(Screens.shown(main()) instanceof ChatFragment)) Screens.tapTile(main(), "Chat");
        Backend.waitUntil(() -> Screens.shown(main()) instanceof ChatFragment);
        RecyclerView list = Screens.shown(main()).getView().findViewById(R.id.chat_recycler);
        // This patient has exactly two conversations.
        Backend.waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /** Opens the list's first conversation (the clinician's); its screen, once the history shows. */
    private View conversation(RecyclerView list, String historyShown) {
        // Child 0 is the newest conversation, which is the clinician's.
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Screens.shown(main()) instanceof WebSocFragment);
        View screen = Screens.shown(main()).getView();
        Backend.waitUntil(() -> Screens.allText(screen).contains(historyShown));
        return screen;
    }

    private static void type(View screen, String message) {
        ((EditText) screen.findViewById(R.id.messageInput)).setText(message);
        screen.findViewById(R.id.messageSendButton).performClick();
    }

    /** A STOMP client with this token, on the conversation's topic; the frames it hears go to the queue. */
    private StompClient party(String token, BlockingQueue<JsonObject> heard) {
        // The token goes in the code query parameter, and the URL is passed through
        // ApiUtils.serverUrl before the client is made.
        StompClient client = StompClientFactory.create(WebSocket.class, ApiUtils.serverUrl("wss://portal.example/nehrapi/websocket?code=" + token));
        // Each frame's payload is parsed as a JSON object and added to the queue.
        client.topic(TOPIC).subscribe(frame -> heard.add(JsonParser.parseString(((StompFrame) frame).getPayload()).getAsJsonObject()));
        client.connect();
        parties.add(client);
        return client;
    }

    /** The next frame heard, while the screens run. */
    private static JsonObject next(BlockingQueue<JsonObject> heard) {
        // Waiting through waitUntil rather than a blocking take keeps the screens running while
        // the frame is awaited.
        Backend.waitUntil(() -> !heard.isEmpty());
        return heard.poll();
    }

    private static String message(String from, String to, String body) {
        // prevMessageId is fixed; from fills createdBy and to fills recipientCode.
        return "{\"subject\":\"Subject\",\"createdBy\":\"" + from + "\",\"messageBody\":\"" + body
                + "\",\"prevMessageId\":\"5001\",\"recipient\":{\"recipientCode\":\"" + to + "\"}}";
    }

    private String clinicianToken() throws Exception {
        // Signs the clinician in over REST with no bearer token and returns the access token from
        // the result object.
        return backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result").get("access_token").getAsString();
    }

    /** His conversations, newest first, with their unread counts; opening one marks it read. */
    @Test
    public void chatListShowsUnreadCountsAndOpeningMarksRead() {
        RecyclerView list = chats();
        assertEquals("Dr. Huda Al Balushi", Screens.text(list.getChildAt(0), R.id.friend_name));
        // The first conversation shows an unread count of 2; the second has none and hides its
        // badge.
        assertEquals("2", Screens.text(list.getChildAt(0), R.id.unread_count));
        assertEquals("Dr. Khalid Al Harthy", Screens.text(list.getChildAt(1), R.id.friend_name));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.unread_count).getVisibility());

        conversation(list, "Your results are ready.");
        // Back returns to the chat list, where the first badge must now be hidden.
        main().getOnBackPressedDispatcher().onBackPressed();
        RecyclerView again = chats();
        assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.unread_count).getVisibility());
    }

    /** The history shows; his message reaches her and shows; hers shows on his screen; leaving ends his session. */
    @Test
    public void conversationShowsHistoryAndRunsBothWays() throws Exception {
        View screen = conversation(chats(), "Your results are ready.");
        assertTrue(Screens.allText(screen).contains("Your blood test has been processed."));
        BlockingQueue<JsonObject> heard = new LinkedBlockingQueue<>();
        StompClient huda = party(clinicianToken(), heard);
        Backend.waitUntil(huda::isConnected);

        type(screen, "I will come on Sunday.");
        // What he typed reaches her client, with his civil id as the sender.
        JsonObject frame = next(heard);
        assertEquals("10234567", frame.get("createdBy").getAsString());
        assertEquals("I will come on Sunday.", frame.get("messageBody").getAsString());
        Backend.waitUntil(() -> Screens.allText(screen).contains("I will come on Sunday."));

        // Her reply goes through /app/chat and must then appear on his screen.
        huda.send("/app/chat", message("10987654", "10234567", "See you then.")).subscribe();
        Backend.waitUntil(() -> Screens.allText(screen).contains("See you then."));

        // Leaving the screen ends his websocket session for good; hers stays.
        main().getOnBackPressedDispatcher().onBackPressed();
        // Only her connection remains once he has left.
        Backend.waitUntil(() -> backend.chat.getConnections().size() == 1);
        // The half-second pause checks that the count stays at one, so his client does not
        // reconnect.
        Thread.sleep(500);
        assertEquals(1, backend.chat.getConnections().size());
    }

    /** A message's time is read on the 24-hour clock: a message sent at 12:30 is not put at half past midnight. */
    @Test
    public void messageTimeIsReadOnTheDayClock() {
        Calendar sent = Calendar.getInstance();
        // Parsed with a new, unattached fragment; 12:30 must come back as hour of day 12, not 0.
        sent.setTime(new WebSocFragment().parseDate("17-Dec-2026 12:30"));
        assertEquals(12, sent.get(Calendar.HOUR_OF_DAY));
    }

    /** The clinician blocks the patient from her screen (his messages are refused), then unblocks him. */
    @Test
    public void clinicianBlocksAndUnblocksThePatient() throws Exception {
        BlockingQueue<JsonObject> heard = new LinkedBlockingQueue<>();
        // The patient is played here by a STOMP client, because the app itself plays the
        // clinician.
        StompClient patient = party(patientToken, heard);
        Backend.waitUntil(patient::isConnected);
        // The singletons are switched to the clinician before main first builds the activity, so
        // the app starts as her.
        AccessToken.getInstance().setAccessToken(clinicianToken());
        AccessToken.getInstance().setRefreshToken("10987654");
        AccessToken.getInstance().setIdToken("huda.balushi");
        AppCurrentUser.getInstance().setUserName("10987654");
        // Her screen shows the unblocked chats list, with one conversation: the patient's.
        RecyclerView chats = Screens.shown(main()).getView().findViewById(R.id.unblocked_chats_list);
        Backend.waitUntil(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        Backend.waitUntil(() -> Screens.shown(main()) instanceof WebSocFragment);
        View screen = Screens.shown(main()).getView();
        Backend.waitUntil(() -> Screens.allText(screen).contains("Your results are ready."));

        screen.findViewById(R.id.block_button).performClick();
        // Confirms the block in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        JsonObject blocked = next(heard);
        // The block frame carries bloked set to 1 and an empty createdBy.
        assertEquals(1, blocked.get("bloked").getAsInt());
        assertEquals("", blocked.get("createdBy").getAsString());
        patient.send("/app/chat", message("10234567", "10987654", "Why can I not write?")).subscribe();
        // While he is blocked, his message comes back as another frame with bloked set to 1
        // instead of being delivered.
        assertEquals(1, next(heard).get("bloked").getAsInt());

        // A second tap on the re-enabled button unblocks him, which is announced by bloked set to
        // 0.
        Backend.waitUntil(() -> screen.findViewById(R.id.block_button).isEnabled());
        screen.findViewById(R.id.block_button).performClick();
        assertEquals(0, next(heard).get("bloked").getAsInt());
        patient.send("/app/chat", message("10234567", "10987654", "Thank you, doctor.")).subscribe();
        Backend.waitUntil(() -> Screens.allText(screen).contains("Thank you, doctor."));
        // The refused message never reaches her screen; only the one sent after unblocking does.
        assertFalse(Screens.allText(screen).contains("Why can I not write?"));
    }

    /** A chat that the clinician blocks shows it on his screen: he can no longer type. */
    @Test
    public void blockedChatRefusesSendingAndShowsIt() throws Exception {
        View screen = conversation(chats(), "Your results are ready.");
        String huda = clinicianToken();
        StompClient clinician = party(huda, new LinkedBlockingQueue<>());
        Backend.waitUntil(clinician::isConnected);
        clinician.send("/app/chat", message("10987654", "10234567", "Please call the clinic.")).subscribe();
        Backend.waitUntil(() -> Screens.allText(screen).contains("Please call the clinic."));

        // Blocking over REST, not through any screen, must still disable his input and change its
        // hint.
        assertEquals(0, backend.post("websocket/blockRecipient", "{\"friendCode\":\"10234567\",\"hostCode\":\"10987654\"}", huda)
                .get("code").getAsInt());
        EditText input = screen.findViewById(R.id.messageInput);
        Backend.waitUntil(() -> !input.isEnabled());
        assertEquals(main().getString(R.string.chat_blocked_hint), input.getHint().toString());
    }

    /** A token that is no session's: the history is refused (sign-out), so is the websocket, and what he types reaches no one. */
    @Test
    public void wrongTokenIsRefusedAndNothingIsSent() throws Exception {
        RecyclerView list = chats();
        BlockingQueue<JsonObject> heard = new LinkedBlockingQueue<>();
        StompClient huda = party(clinicianToken(), heard);
        Backend.waitUntil(huda::isConnected);
        // The token is replaced after the list has loaded, so only the conversation's history and
        // socket see it.
        AccessToken.getInstance().setAccessToken("not-a-session");
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Screens.shown(main()) instanceof WebSocFragment);
        View screen = Screens.shown(main()).getView();
        // A refused history sends him to login; peek leaves the intent in the queue.
        Backend.waitUntil(() -> {
            Intent next = shadowOf(main()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });

        type(screen, "Is anyone there?");
        // No frame reaches her within two seconds, and his message list stays empty.
        assertNull(heard.poll(2, TimeUnit.SECONDS));
        assertEquals("", Screens.allText(screen.findViewById(R.id.messages_list)));
    }

    /** Without a session the conversation shows only the sign-in notice. */
    @Test
    public void noSessionShowsTheInfoDialog() {
        RecyclerView list = chats();
        // Both the in-memory token and the stored one are cleared, so no session is left to find.
        AccessToken.getInstance().setAccessToken("");
        RuntimeEnvironment.getApplication().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).edit().remove("access_token").commit();
        list.getChildAt(0).performClick();
        Backend.waitUntil(() -> Screens.shown(main()) instanceof WebSocFragment);
        String notice = main().getString(R.string.alert_message);
        // Any shown dialog may carry the notice, not only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> Screens.allText(d.getWindow().getDecorView()).contains(notice)));
    }
}
