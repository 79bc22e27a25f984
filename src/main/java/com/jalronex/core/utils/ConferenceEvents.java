/*
 * Each constant is a distinct underscore-separated string, so receivers can tell the events apart
 * by equality. The values differ from the hyphenated socket names in Constants, for example
 * audio_muted against audio-muted.
 */
package com.jalronex.core.utils;

/**
 * ConferenceEvents broadcast events constants
 *
 */

public class ConferenceEvents {

   public static final String CONFERENCE_AUDIO_UNMUTED = "audio_unmuted";

   public static final String CONFERENCE_AUDIO_MUTED = "audio_muted";

   public static final String CONFERENCE_VIDEO_UNMUTED = "video_unmuted";

   public static final String CONFERENCE_VIDEO_MUTED = "video_muted";

   public static final String CONFERENCE_EXIT_COMPLETED = "room_exited";

   public static final String CONFERENCE_CAMERA_TOGGLE_SUCCESS = "camera_toggled";

   public static final String CONFERENCE_TRANCEIVER_CONNECTED = "video_tranceiver_connected";

   public static final String CONFERENCE_RECEIVER_CONNECTED = "video_receiver_connected";
}
