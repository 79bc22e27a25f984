/*
 * Drives the video-call activity with the intent that an answered call produces, against a local
 * signalling server that is started before each test and closed after it. The answered helper
 * builds a pre-auth JSON from an invite token and the meeting id, Base64-encodes and then
 * URL-encodes it into the notification payload, and points the phr.server property at the local
 * server. Each test waits for the meeting fragment, the view model's connection data and the join
 * on the server side, then leaves. stop clears the property so that no later test inherits it.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.resources.AppResourceIds;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.VideoCalls;
import om.gov.moh.phr.apimodels.VideoCallNotification;
import om.gov.moh.phr.vconsol.ui.meeting.ConferenceForgroundService;
import om.gov.moh.phr.vconsol.ui.meeting.MeetingFragment;
import stub.signalling.SignallingServer;
import viewmodel.ConferenceViewModel;

/** The answered call joins the meeting through the meeting-token REST call and the signalling server. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    /**
     * Started fresh in start and closed in stop for every test.
     */
    private SignallingServer server;

    @Before
    public void start() throws Exception {
        server = SignallingServer.start();
    }

    @After
    public void stop() {
        // Cleared before the close, so the property that answered sets never points a later test
        // at a closed server.
        System.clearProperty("phr.server");
        server.close();
    }

    @Test
    public void answeredCallJoinsTheMeetingAndLeaves() throws Exception {
        SignallingServer.Meeting meeting = server.createMeeting("Consultation");
        // the system: permissions granted, the service created and its binder handed to whoever binds
        ConferenceForgroundService service = VideoCalls.bindService();

        // setup runs the activity through create, start and resume with the answered-call intent.
        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class, answered(meeting)).setup().get();
        // The fragment may not be in the container right after setup, so the test polls for it
        // before casting it.
        Backend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(AppResourceIds.fragment_container) != null);
        MeetingFragment fragment = (MeetingFragment) activity.getSupportFragmentManager().findFragmentById(AppResourceIds.fragment_container);
        // Scoped to the fragment as owner, so the test reads the same view model that the meeting
        // screen uses.
        ConferenceViewModel viewModel = new ViewModelProvider(fragment).get(ConferenceViewModel.class);
        // All three must hold at once: connection data is set, at least one member is marked
        // joined on the server, and peer video is flagged connected.
        Backend.waitUntil(() -> viewModel.getConnectionData().getValue() != null
                && server.members(meeting).stream().anyMatch(member -> member.joined)
                && Boolean.TRUE.equals(viewModel.getPeerVideoConnected().getValue()));

        assertEquals(meeting.id, viewModel.getConnectionData().getValue().getMeetingID());
        // The bound service must have posted a foreground notification while the call runs.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Leaving must first finish the activity and then clear every joined member on the server.
        fragment.leaveMeeting();
        Backend.waitUntil(activity::isFinishing);
        Backend.waitUntil(() -> server.members(meeting).stream().noneMatch(member -> member.joined));
    }

    /** A configuration change re-creates the call's activity, and the fragment manager its meeting screen. */
    @Test
    public void meetingScreenIsRecreatedWithTheActivity() throws Exception {
        SignallingServer.Meeting meeting = server.createMeeting("Consultation");
        VideoCalls.bindService();
        ActivityController<VideoCallActivity> controller = Robolectric.buildActivity(VideoCallActivity.class, answered(meeting)).setup();
        Backend.waitUntil(() -> server.members(meeting).stream().anyMatch(member -> member.joined));

        // recreate replaces the activity instance, so the later lookups go through
        // controller.get() rather than an earlier reference.
        controller.recreate();
        MeetingFragment fragment = (MeetingFragment) controller.get().getSupportFragmentManager().findFragmentById(AppResourceIds.fragment_container);
        assertNotNull(fragment);
        fragment.leaveMeeting();
        Backend.waitUntil(controller.get()::isFinishing);
    }

    /** The intent of an answered call to the meeting, as its notification builds it. */
    private Intent answered(SignallingServer.Meeting meeting) throws Exception {
        // The pre-auth JSON pairs the server's invite token for a guest called Patient with the
        // meeting id.
        String preAuth = "{\"token\":\"" + server.invite(meeting, "Patient", "guest") + "\",\"meetingID\":\"" + meeting.id + "\"}";
        VideoCallNotification payload = new VideoCallNotification();
        // Base64 output can contain the characters +, / and =, which URL encoding then escapes.
        payload.setPatientToken(URLEncoder.encode(Base64.getEncoder().encodeToString(preAuth.getBytes(StandardCharsets.UTF_8)), "UTF-8"));
        // Set before the activity is built, so that its requests go to the local server.
        System.setProperty("phr.server", server.baseUrl());
        return new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class).putExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION", payload);
    }
}
