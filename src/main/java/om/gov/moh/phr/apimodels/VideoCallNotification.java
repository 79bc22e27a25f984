/*
 * Serializable model of a video call notification holding an appointment ID, a handle in two
 * languages, a video flag and a patient token under explicit JSON keys, plus a doctor token and
 * two boolean flags without @SerializedName. getHandleNls falls back to getHandle, which turns
 * null into "".
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoCallNotification implements Serializable {

    @SerializedName("appointmentId")
    private String appointmentId;

    @SerializedName("handle")
    private String handle;

    @SerializedName("handleNls")
    private String handleNls;

    @SerializedName("hasVideo")
    private boolean hasVideo;

    @SerializedName("patientToken")
    private String patientToken;

    private String drToken;

    private boolean isAnswerClicked = false;

    private boolean needFeedback = false;

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getDrToken() {
        return drToken;
    }

    public String getHandle() {
        return handle == null ? "" : handle;
    }

    public String getHandleNls() {
        // This getter trims before the empty check, so a whitespace-only handleNls such as "  "
        // also falls back to getHandle(); otherwise the untrimmed stored value is returned.
        return (this.handleNls == null || TextUtils.isEmpty(this.handleNls.trim())) ? getHandle() : this.handleNls;
    }

    /**
     * Returned as stored, so it can be null, unlike the handle getters.
     */
    public String getPatientToken() {
        return patientToken;
    }

    public boolean isAnswerClicked() {
        return isAnswerClicked;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isNeedFeedback() {
        return needFeedback;
    }

    public void setAnswerClicked(boolean answerClicked) {
        isAnswerClicked = answerClicked;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setDrToken(String drToken) {
        this.drToken = drToken;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setHandleNls(String handleNls) {
        this.handleNls = handleNls;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setNeedFeedback(boolean needFeedback) {
        this.needFeedback = needFeedback;
    }

    public void setPatientToken(String patientToken) {
        this.patientToken = patientToken;
    }
}
