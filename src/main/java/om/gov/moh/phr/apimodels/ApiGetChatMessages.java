/*
 * Decodes a list of chat messages into per-message entries that mirror the recipient entries of
 * the chat-list response, with a numeric "bloked" flag in place of the string chatBlocked and
 * without image, sex or workplace fields. Getters apply fallbacks on read: 0 for the flag, "" for
 * missing text, and the plain name when the localised one is blank. The timestamp label is
 * computed against the current device time on each call, so it is a display value, not one to
 * store or compare. Entries are inner classes, so each one belongs to an enclosing
 * ApiGetChatMessages instance.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ApiGetChatMessages {

    /**
     * Stays null when the response has no "result" key; getmResult returns it unchanged.
     */
    @SerializedName("result")
    private ArrayList<ApiFriendListInfo> mResult;

    public ArrayList<ApiFriendListInfo> getmResult() {
        return mResult;
    }

    public class ApiFriendListInfo implements Serializable {

        @SerializedName("isNew")
        private boolean isNew;

        /**
         * The key is spelled "bloked" to match the JSON; renaming it would stop Gson from filling
         * it.
         */
        @SerializedName("bloked")
        private Integer bloked;

        @SerializedName("createdBy")
        private String createdBy;

        @SerializedName("createdDate")
        private String createdDate;

        /**
         * Epoch milliseconds; a value of 0 makes getCreatedDateTimeStampString return "--".
         */
        @SerializedName("createdDateTimeStamp")
        private long createdDateTimeStamp;

        @SerializedName("createdName")
        private String createdName;

        @SerializedName("createdNameNls")
        private String createdNameNls;

        @SerializedName("messageBody")
        private String messageBody;

        @SerializedName("messageId")
        private String messageId;

        @SerializedName("prevMessageId")
        private long prevMessageId;

        @SerializedName("receivedBy")
        private String receivedBy;

        @SerializedName("subject")
        private String subject;

        @SerializedName("unreadCount")
        private Integer unreadCount;

        /**
         * Same-calendar-day test on year, month and day-of-month in the default time zone; the
         * time of day does not matter.
         */
        private boolean isEqualDay(Date d1,Date d2){
            return  (d1.getYear() == d2.getYear())&&(d1.getMonth() == d2.getMonth())&&(d1.getDate() == d2.getDate());
        }

        public Integer getBloked() {
            // Unboxes safely: a missing key gives 0.
            return bloked==null?0:bloked;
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
         * Formats today's messages as a time only and older ones as a date and time on two lines;
         * both end with a trailing space, while an unset timestamp gives "--".
         */
        public String getCreatedDateTimeStampString(){
            if(createdDateTimeStamp!=0){
                Date thisDate = new Date(createdDateTimeStamp);
                Date currentDate = new Date();
                // A fresh formatter is created per call, so no SimpleDateFormat state is shared
                // across threads.
                SimpleDateFormat sdf = isEqualDay(thisDate, currentDate)
                        ?
                        new SimpleDateFormat("hh:mm a", Locale.getDefault())
                        :
                        new SimpleDateFormat("dd MMM yyyy \n hh:mm a", Locale.getDefault());

                String dateStr = sdf.format(thisDate);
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
            // Trims before the emptiness check, so a blank localised name falls back to
            // getCreatedName and at worst to "".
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

        public String getReceivedBy() {
            return receivedBy;
        }


        public String getSubject() {
            return subject;
        }

        /**
         * May be null, since the field is boxed and has no fallback.
         */
        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setBloked(Integer bloked) {
            this.bloked = bloked;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public void setCreatedName(String createdName) {
            this.createdName = createdName;
        }

        public void setMessageBody(String messageBody) {
            this.messageBody = messageBody;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public void setPrevMessageId(long prevMessageId) {
            this.prevMessageId = prevMessageId;
        }

        public void setReceivedBy(String receivedBy) {
            this.receivedBy = receivedBy;
        }


        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * Takes a primitive, so the stored count is never null after this call.
         */
        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
