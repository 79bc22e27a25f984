package om.gov.moh.phr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiUtils;
import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.apimodels.VideoCallNotification;
import om.gov.moh.phr.vconsol.ui.meeting.ConferenceForgroundService;
import om.gov.moh.phr.vconsol.ui.meeting.MeetingFragment;
import stub.signalling.SignallingServer;
import viewmodel.ConferenceViewModel;

/** Test helper: the system's part of a video call, and a call screen that has joined its meeting. */
public final class VideoCalls {
    private VideoCalls() {
    }

    /** As the system does: camera and microphone granted, the call's service made and handed to whoever binds it. */
    public static ConferenceForgroundService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConferenceForgroundService service = Robolectric.buildService(ConferenceForgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConferenceForgroundService.class), service.onBind(null));
        return service;
    }

    /** The meeting that the pre-auth token of a call's intent names. */
    public static SignallingServer.Meeting meetingOf(Intent call, SignallingServer server) {
        return server.meeting(ApiUtils.parsePreAuthResponse(((VideoCallNotification) call
                .getSerializableExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION")).getDrToken()).getMeetingID());
    }

    /** Opens the call screen of this intent and waits until it has joined its meeting, with the peer video up. */
    public static MeetingFragment join(Intent call, SignallingServer server) {
        bindService();
        VideoCallActivity video = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
        SignallingServer.Meeting meeting = meetingOf(call, server);
        Backend.waitUntil(() -> video.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        MeetingFragment screen = (MeetingFragment) video.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ConferenceViewModel conference = new ViewModelProvider(screen).get(ConferenceViewModel.class);
        Backend.waitUntil(() -> server.members(meeting).stream().anyMatch(member -> member.joined)
                && Boolean.TRUE.equals(conference.getPeerVideoConnected().getValue()));
        return screen;
    }
}
