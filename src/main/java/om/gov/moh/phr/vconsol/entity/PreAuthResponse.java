package om.gov.moh.phr.vconsol.entity;

/**
 * The pre-authorisation that a video-call push carries (URL-encoded Base64 JSON, decoded by
 * ApiUtils.parsePreAuthResponse): the token to ask for the meeting with, and the meeting's id.
 */
public class PreAuthResponse {
    private String token;
    private String meetingID;

    public String getToken() {
        return token;
    }

    public String getMeetingID() {
        return meetingID;
    }
}
