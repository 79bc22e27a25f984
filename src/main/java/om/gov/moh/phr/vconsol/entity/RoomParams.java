/*
 * Immutable description of one video room: all fourteen values are set once by the constructor and
 * never change afterwards. Being Serializable, the object can be passed as a whole. The list and
 * the config object are stored as given, by reference.
 */
package om.gov.moh.phr.vconsol.entity;

import com.jalronex.core.breakout.data.IceServers;

import java.io.Serializable;
import java.util.List;

/**
 * One video room as the meeting screens use it, built by ApiUtils.buildRoomParams from the
 * meeting-token response.
 */
public class RoomParams implements Serializable {
    private final String token;
    private final String title;
    private final String startTime;
    private final String serverUrl;
    /**
     * Serializing a RoomParams works only if this list, its IceServers elements and config are
     * serializable at run time; otherwise writeObject throws NotSerializableException.
     */
    private final List<IceServers> iceServers;
    private final String role;
    private final String type;
    private final boolean audioMuted;
    private final boolean audioOnlyCall;
    private final String meetingID;
    private final boolean breakout;
    private final String breakoutParentMeetingID;
    private final Object config;
    private final int participantCount;

    /**
     * Arguments must follow the field order exactly; neighbours share types (three Strings in a
     * row, two booleans in a row), so a swap still compiles without any warning.
     */
    public RoomParams(String token, String title, String startTime, String serverUrl, List<IceServers> iceServers,
                      String role, String type, boolean audioMuted, boolean audioOnlyCall, String meetingID,
                      boolean breakout, String breakoutParentMeetingID, Object config, int participantCount) {
        this.token = token;
        this.title = title;
        this.startTime = startTime;
        this.serverUrl = serverUrl;
        this.iceServers = iceServers;
        this.role = role;
        this.type = type;
        this.audioMuted = audioMuted;
        this.audioOnlyCall = audioOnlyCall;
        this.meetingID = meetingID;
        this.breakout = breakout;
        this.breakoutParentMeetingID = breakoutParentMeetingID;
        this.config = config;
        this.participantCount = participantCount;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<IceServers> getIceServers() {
        return iceServers;
    }

    public boolean isBreakout() {
        return breakout;
    }

    public String getBreakoutParentMeetingID() {
        return breakoutParentMeetingID;
    }
}
