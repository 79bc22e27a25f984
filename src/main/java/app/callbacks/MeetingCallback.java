package app.callbacks;

/**
 * The host of MeetingFragment (VideoCallActivity): told when the meeting is over, or can't start
 * because camera or microphone were refused.
 */
public interface MeetingCallback {
    void onMeetingEnded();
}
