/*
 * Model for an appointment notification, filled by Gson from its JSON keys or built through the
 * setters. Some getters give empty text or a fixed default for missing fields (appType, the clinic
 * names, status), while the rest return what is stored, null included. getCreatedDateString turns
 * the start timestamp into a full readable date and time.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serializable so instances can be written with Java serialization; every field is a String,
 * double or long, which serialize as well.
 */
public class AppointmentNotification implements Serializable {

    public String getAppType() {
        // A null or empty appType becomes "1".
        return appType != null && !TextUtils.isEmpty(appType) ? appType : "1";
    }

    public String getAppointmentDescription() {
        return appointmentDescription;
    }

    public String getBody() {
        return body;
    }

    public String getClinicName() {
        return clinicName != null ? clinicName : "";
    }

    public String getClinicNameNlS() {
        // Falls back to the plain clinic name, which is empty when missing; the field and its JSON
        // key are spelled clinicNameNlS.
        if (clinicNameNlS == null || TextUtils.isEmpty(clinicNameNlS)) {
            return getClinicName();
        } else {
            return clinicNameNlS;
        }
    }

    public String getCreatedDateString() {
        // start is epoch milliseconds, and a zero start is still formatted, since no empty-string
        // guard exists here. The pattern gives the full weekday, an unpadded day, a short month,
        // the year and 12-hour time in the device language, and a trailing space is added.
        Date date = new Date(start);
        DateFormat dateFormat = new SimpleDateFormat("EEEE, d MMM yyyy hh:mm a",
                Locale.getDefault());
        return dateFormat.format(date) + " ";
    }

    public String getEstName() {
        return estName;
    }

    public String getEstNameNls() {
        return estNameNls;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        // Latitude and longitude read 0.0 when their keys are missing.
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getReasonText() {
        return reasonText;
    }

    public long getStart() {
        return start;
    }

    public String getStatus() {
        return status != null ? status : "";
    }

    public String getType() {
        return type;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppointmentDescription(String appointmentDescription) {
        this.appointmentDescription = appointmentDescription;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setClinicNameNlS(String clinicNameNlS) {
        this.clinicNameNlS = clinicNameNlS;
    }

    public void setEstName(String estName) {
        this.estName = estName;
    }

    public void setEstNameNls(String estNameNls) {
        this.estNameNls = estNameNls;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("appType")
    private String appType;

    @SerializedName("appointmentDescription")
    private String appointmentDescription;

    @SerializedName("body")
    private String body;

    @SerializedName("clinicName")
    private String clinicName;

    @SerializedName("clinicNameNlS")
    private String clinicNameNlS;

    @SerializedName("estName")
    private String estName;

    @SerializedName("estNameNls")
    private String estNameNls;

    @SerializedName("id")
    private String id;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("reasonText")
    private String reasonText;

    /**
     * Epoch milliseconds read by getCreatedDateString.
     */
    @SerializedName("start")
    private long start;

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

}
