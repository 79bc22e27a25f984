/*
 * Holds the details of one meeting as received from the server: access token, title, server, ICE
 * servers, role, call flags and breakout links. The fields have getters only, so nothing in this
 * class sets them; any field left unfilled stays null, a boolean stays false and the count stays
 * 0.
 */
package om.gov.moh.phr.vconsol.entity;

import com.jalronex.core.breakout.data.IceServers;

import java.util.List;

/**
 * The meeting-token response: what ApiUtils.buildRoomParams copies into RoomParams.
 */
public class MeetingDataFromServer {
    private String token;
    private String title;
    private String server;
    /**
     * ICE servers in the type of the call library; null when absent.
     */
    private List<IceServers> iceServers;
    private String role;
    private String type;
    private boolean audioMuted;
    private boolean audioOnlyCall;
    private String meetingID;
    private boolean breakout;
    private String breakoutParentMeetingID;
    /**
     * Typed as Object, so the shape of the config is left to whatever reads it.
     */
    private Object config;
    private int participantCount;

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public String getServer() {
        return server;
    }

    public List<IceServers> getIceServers() {
        return iceServers;
    }

    public String getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isAudioOnlyCall() {
        return audioOnlyCall;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public boolean isBreakout() {
        return breakout;
    }

    public String getBreakoutParentMeetingID() {
        return breakoutParentMeetingID;
    }

    public Object getConfig() {
        return config;
    }

    public int getParticipantCount() {
        return participantCount;
    }
}
