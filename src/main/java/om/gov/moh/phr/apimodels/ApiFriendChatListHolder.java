/*
 * Holds the decoded chat-list response: Gson fills the status code and a Result carrying two
 * lists, one entry per chat counterpart and one per app-version record. Each recipient entry keeps
 * the raw JSON values, and its getters apply fallbacks on read (empty text, "Y" for the blocked
 * flag, "M" for the sex code), so display code can use them without null checks. The timestamp
 * formatter compares the message instant with the device clock on every call, so the same entry
 * can render differently once the day changes. The nested classes are inner (non-static), so each
 * instance belongs to an enclosing Result and holder.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ApiFriendChatListHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private Result mResult;

    public int getCode() {
        return code;
    }

    public Result getmResult() {
        return mResult;
    }

    /**
     * Payload of the response; both lists stay null when their keys are absent, because nothing
     * here initialises them.
     */
    public class Result implements Serializable {

        @SerializedName("chatRecipient")
        private ArrayList<ApiFriendListInfo> chatRecipient;

        @SerializedName("systemAppsVersion")
        private ArrayList<SystemAppVersion> systemAppsVersion;

        public ArrayList<ApiFriendListInfo> getChatRecipient() {
            return chatRecipient;
        }

        public ArrayList<SystemAppVersion> getSystemAppsVersion() {
            return systemAppsVersion;
        }

        /**
         * Lets callers replace the recipient list after decoding, for example with a filtered or
         * merged list.
         */
        public void setChatRecipient(ArrayList<ApiFriendListInfo> chatRecipient) {
            this.chatRecipient = chatRecipient;
        }

        /**
         * One chat counterpart with the latest message exchanged; string getters return fallbacks,
         * while the id, receiver, subject and count getters return the raw values.
         */
        public class ApiFriendListInfo implements Serializable {

            @SerializedName("isNew")
            private boolean isNew;

            private boolean isAccessFromPHR;

            @SerializedName("chatBlocked")
            private String chatBlocked;

            @SerializedName("createdBy")
            private String createdBy;

            @SerializedName("createdDate")
            private String createdDate;

            /**
             * Epoch milliseconds as passed to java.util.Date; 0 is treated as "no timestamp" by
             * getCreatedDateTimeStampString.
             */
            @SerializedName("createdDateTimeStamp")
            private long createdDateTimeStamp;

            @SerializedName("createdName")
            private String createdName;

            @SerializedName("createdNameNls")
            private String createdNameNls;

            @SerializedName("image")
            private String image;

            @SerializedName("messageBody")
            private String messageBody;

            @SerializedName("messageId")
            private String messageId;

            @SerializedName("prevMessageId")
            private long prevMessageId;

            @SerializedName("receivedBy")
            private String receivedBy;

            @SerializedName("sexCode")
            private String sexCode;

            @SerializedName("subject")
            private String subject;

            /**
             * Boxed so that a missing key stays null; getUnreadCount passes that null through
             * unchanged.
             */
            @SerializedName("unreadCount")
            private Integer unreadCount;

            @SerializedName("workPlace")
            private String workPlace;

            @SerializedName("workPlaceNls")
            private String workPlaceNls;

            /**
             * Compares calendar year, month and day-of-month in the default time zone and ignores
             * the time of day, so 00:05 and 23:55 on the same day match.
             */
            private boolean isEqualDay(Date d1,Date d2){
               return  (d1.getYear() == d2.getYear())&&(d1.getMonth() == d2.getMonth())&&(d1.getDate() == d2.getDate());
            }

            public String getChatBlocked() {
                // A null or empty value yields "Y", so a recipient with no flag is reported as
                // blocked.
                return chatBlocked!=null && !TextUtils.isEmpty(chatBlocked)?chatBlocked:"Y";
            }

            public String getCreatedBy() {
                return createdBy!=null && !TextUtils.isEmpty(createdBy)?createdBy:"";
            }

            public String getCreatedDate() {
                return createdDate!=null && !TextUtils.isEmpty(createdDate)?createdDate:"";
            }

            public long getCreatedDateTimeStamp() {
                return createdDateTimeStamp;
            }

            /**
             * Builds the label shown next to a chat: time only for today, otherwise date and time
             * split over two lines.
             */
            public String getCreatedDateTimeStampString(){
                if(createdDateTimeStamp!=0){
                    Date thisDate = new Date(createdDateTimeStamp);
                    Date currentDate = new Date();
                    // A new formatter is built on each call; SimpleDateFormat instances are not
                    // thread-safe, so none is shared between calls.
                    SimpleDateFormat sdf = isEqualDay(thisDate, currentDate)
                            ?
                            new SimpleDateFormat("hh:mm a", Locale.getDefault())
                            :
                            new SimpleDateFormat("dd MMM yyyy \n hh:mm a", Locale.getDefault());

                    String dateStr = sdf.format(thisDate);
                    // Every formatted result ends with one space; the "--" placeholder does not.
                    return dateStr+" ";
                }
                return "--";
            }

            public String getCreatedName() {
                return createdName!=null && !TextUtils.isEmpty(createdName)?createdName:"";
            }

            public boolean isNew() {
                return isNew;
            }

            public String getCreatedNameNls() {
                // Trims before testing, so a whitespace-only localised name also falls back to
                // getCreatedName, which in turn yields "" when both names are missing.
                if(createdNameNls==null || TextUtils.isEmpty(createdNameNls.trim())) {
                    return getCreatedName();
                } else {
                    return createdNameNls;
                }
            }

            public String getMessageBody() {
                return messageBody!=null && !TextUtils.isEmpty(messageBody)?messageBody:"";
            }

            public String getMessageId() {
                return messageId;
            }

            public long getPrevMessageId() {
                return prevMessageId;
            }

            public boolean isAccessFromPHR() {
                return isAccessFromPHR;
            }

            public String getReceivedBy() {
                return receivedBy;
            }

            public String getSexCode() {
                // Null or empty yields "M".
                return sexCode!=null && !TextUtils.isEmpty(sexCode)?sexCode:"M";
            }

            /**
             * Decimal text of the raw value, so an unset timestamp becomes "0" rather than "--".
             */
            public String getStringTimeStamp() {
                return String.valueOf(createdDateTimeStamp);
            }

            public String getSubject() {
                return subject;
            }

            public Integer getUnreadCount() {
                return unreadCount;
            }

            public String getWorkPlace() {
                // Only null is replaced; an empty string is returned as is.
                return workPlace==null?"":workPlace;
            }

            public String getWorkPlaceNls() {
                // Falls back to the raw workPlace field rather than getWorkPlace(), so when both
                // are missing the result is null, not "".
                if(workPlaceNls==null || TextUtils.isEmpty(workPlaceNls)) {
                    return workPlace;
                } else {
                    return workPlaceNls;
                }
            }

            public void setAccessFromPHR(boolean accessFromPHR) {
                isAccessFromPHR = accessFromPHR;
            }

            public void setChatBlocked(String chatBlocked) {
                this.chatBlocked = chatBlocked;
            }

            public void setCreatedBy(String createdBy) {
                this.createdBy = createdBy;
            }

            public void setCreatedDate(String createdDate) {
                this.createdDate = createdDate;
            }

            public void setCreatedDateTimeStamp(long createdDateTimeStamp) {
                this.createdDateTimeStamp = createdDateTimeStamp;
            }

            public void setCreatedName(String createdName) {
                this.createdName = createdName;
            }

            public void setCreatedNameNls(String createdNameNls) {
                this.createdNameNls = createdNameNls;
            }

            public void setMessageBody(String messageBody) {
                this.messageBody = messageBody;
            }

            public void setMessageId(String messageId) {
                this.messageId = messageId;
            }

            public void setNew(boolean aNew) {
                isNew = aNew;
            }

            public void setPrevMessageId(long prevMessageId) {
                this.prevMessageId = prevMessageId;
            }

            public void setReceivedBy(String receivedBy) {
                this.receivedBy = receivedBy;
            }

            public void setSexCode(String sexCode) {
                this.sexCode = sexCode;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            /**
             * Two overloads exist; this one takes a primitive and always stores a non-null count.
             */
            public void setUnreadCount(int unreadCount) {
                this.unreadCount = unreadCount;
            }

            public void setWorkPlace(String workPlace) {
                this.workPlace = workPlace;
            }

            public void setWorkPlaceNls(String workPlaceNls) {
                this.workPlaceNls = workPlaceNls;
            }

            /**
             * Boxed overload; passing null stores null, which getUnreadCount then returns.
             */
            public void setUnreadCount(Integer unreadCount) {
                this.unreadCount = unreadCount;
            }
        }

        /**
         * One app-version record from systemAppsVersion.
         */
        public class SystemAppVersion implements Serializable {

            @SerializedName("appId")
            private int appId;

            /**
             * Decoded as a float, so a value such as 2.1 comes back as the nearest float.
             */
            @SerializedName("currentVersion")
            private float currentVersion;

            public int getAppId() {
                return appId;
            }

            public float getCurrentVersion() {
                return currentVersion;
            }

        }

    }
}
