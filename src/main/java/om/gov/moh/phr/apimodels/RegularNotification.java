/*
 * Serializable notification model with Arabic and English title and body text, plus key, type,
 * creation date and lab type strings. The Arabic getters fall back to the English ones, and the
 * English getters turn null into "", so title and body reads never return null.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegularNotification implements Serializable {

    private String keyId;

    private String pnsType;

    private String createdDate;

    @SerializedName("titleAr")
    private String titleAr;

    @SerializedName("titleEn")
    private String titleEn;

    @SerializedName(value = "bodyAr")
    private String bodyAr;

    @SerializedName("bodyEn")
    private String bodyEn;

    private String labType;

    public String getBodyAr() {
        // TextUtils.isEmpty also covers null; with bodyAr "" and bodyEn "Result ready" this
        // returns "Result ready", and with both null it returns "".
        return (this.bodyAr == null || TextUtils.isEmpty(this.bodyAr)) ? getBodyEn() : this.bodyAr;
    }

    public String getBodyEn() {
        return bodyEn == null ? "" : this.bodyEn;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getLabType() {
        return labType;
    }

    public String getPnsType() {
        return pnsType;
    }

    public String getTitleAr() {
        // Same fallback as getBodyAr: a null or empty titleAr yields getTitleEn(), which is ""
        // when titleEn is null.
        return (this.titleAr == null || TextUtils.isEmpty(this.titleAr)) ? getTitleEn() : this.titleAr;
    }

    public String getTitleEn() {
        return this.titleEn == null ? "" : this.titleEn;
    }

    /**
     * Setters store values as given; the fallbacks apply only when reading.
     */
    public void setBodyAr(String body_ar) {
        this.bodyAr = body_ar;
    }

    public void setBodyEn(String body_en) {
        this.bodyEn = body_en;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setLabType(String labType) {
        this.labType = labType;
    }

    public void setPnsType(String pnsType) {
        this.pnsType = pnsType;
    }

    public void setTitleAr(String title_ar) {
        this.titleAr = title_ar;
    }

    public void setTitleEn(String title_en) {
        this.titleEn = title_en;
    }
}
