/*
 * Holds one chat message notification, filled either by Gson from JSON or through its setters. It
 * carries sender and receiver ids and names, cvlName and cvlNumber, establishment names, body,
 * title, type and message ids. Setters store values as given, while most getters substitute a
 * default when a field is null, so a field set to null reads back as that default. The defaults
 * differ: most become "", but chatBlocked becomes "Y", gender "m" and title "MOH".
 * getPrevMessageId and getSenderId return the raw value.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatNotification implements Serializable {

    @SerializedName("body")
    private String body;
    @SerializedName("chatBlocked")
    private String chatBlocked;
    @SerializedName("createdDate")
    private long createdDate;
    @SerializedName("cvlName")
    private String cvlName;
    @SerializedName("cvlNameNls")
    private String cvlNameNls;
    @SerializedName("cvlNumber")
    private String cvlNumber;
    @SerializedName("estName")
    private String estName;
    @SerializedName("estNameNls")
    private String estNameNls;
    @SerializedName("gender")
    private String gender;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("prevMessageId")
    private String prevMessageId;
    @SerializedName("receiverId")
    private String receiverId;
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("senderId")
    private String senderId;
    @SerializedName("senderNameNls")
    private String senderNameNls;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;

    public String getBody() {
        if (body == null) {
            return "";
        }
        return body;
    }

    /**
     * Both null and empty give "Y", and every other value is passed through unchanged.
     */
    public String getChatBlocked() {

        if (chatBlocked != null && !TextUtils.isEmpty(chatBlocked)) {
            return chatBlocked;
        }
        return "Y";
    }


    public long getCreatedDate() {
        return createdDate;
    }

    /**
     * Formats only the time of day, 12-hour with an AM/PM marker in the default locale, and
     * appends a space; 14:05 local time gives "02:05 PM ". A new SimpleDateFormat per call means
     * no formatter instance is shared between callers.
     */
    public String getCreatedDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        return simpleDateFormat.format(new Date(createdDate)) + " ";
    }

    public String getCvlName() {
        if (cvlName == null) {
            return "";
        }
        return cvlName;
    }

    /**
     * Unlike getSenderNameNls, it does not fall back to the non-NLS name, so null or empty gives
     * "".
     */
    public String getCvlNameNls() {
        if (cvlNameNls != null && !TextUtils.isEmpty(cvlNameNls)) {
            return cvlNameNls;
        }
        return "";
    }

    public String getCvlNumber() {
        if (cvlNumber == null) {
            return "";
        }
        return cvlNumber;
    }

    public String getEstName() {
        if (estName == null) {
            return "";
        }
        return estName;
    }

    public String getEstNameNls() {
        if (estNameNls == null) {
            return "";
        }
        return estNameNls;
    }


    /**
     * Only null reads as "m", so an empty string is returned as is.
     */
    public String getGender() {
        if (gender == null) {
            return "m";
        }
        return gender;
    }

    public String getMessageId() {

        // TextUtils.isEmpty covers both null and "", unlike the null-only checks in the
        // neighbouring getters.
        if (TextUtils.isEmpty(messageId)) {
            return "";
        }
        return messageId;
    }

    /**
     * Returns the stored value unchanged, so it can be null.
     */
    public String getPrevMessageId() {
        return prevMessageId;
    }

    public String getReceiverId() {
        if (receiverId == null) {
            return "";
        }
        return receiverId;
    }

    /**
     * Returns the stored value unchanged, so it can be null, unlike getReceiverId.
     */
    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        if (senderName == null) {
            return "";
        }
        return senderName;
    }

    /**
     * Falls back through getSenderName, so the result is never null: the NLS name, then the plain
     * name, then "".
     */
    public String getSenderNameNls() {
        if (senderNameNls != null && !TextUtils.isEmpty(senderNameNls)) {
            return senderNameNls;
        }
        return getSenderName();
    }


    /**
     * Only null gives "MOH", so an empty title stays empty.
     */
    public String getTitle() {
        if (title == null) {
            return "MOH";
        }
        return title;
    }

    public String getType() {
        if (type == null) {
            return "";
        }
        return type;
    }

    /**
     * Stores the value unchecked. Defaults are applied only when it is read back through the
     * getters.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setChatBlocked(String chatBlocked) {
        this.chatBlocked = chatBlocked;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setCvlName(String cvlName) {
        this.cvlName = cvlName;
    }

    public void setCvlNameNls(String cvlNameNls) {
        this.cvlNameNls = cvlNameNls;
    }

    public void setCvlNumber(String cvlNumber) {
        this.cvlNumber = cvlNumber;
    }


    public void setEstName(String estName) {
        this.estName = estName;
    }

    public void setEstNameNls(String estNameNls) {
        this.estNameNls = estNameNls;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPrevMessageId(String prevMessageId) {
        this.prevMessageId = prevMessageId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderNameNls(String senderNameNls) {
        this.senderNameNls = senderNameNls;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
