/*
 * Holds an appointments response: a numeric code and a list of Appointments that Gson fills from
 * the JSON keys named in the annotations. Most string getters replace null or empty values with a
 * fixed default ("", "n" or "--"). Localised names fall back to their default-language
 * counterparts. The start timestamp feeds the date, formatting, cutoff and hour-difference
 * methods. The trimmed appType drives getDivCodeString, which getClinicIcon turns into a drawable
 * resource. getStoredPatientToken reads a per-appointment value from a private SharedPreferences
 * file keyed by the appointment id.
 */
package om.gov.moh.phr.apimodels;

import app.resources.DrawableRes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ApiAppointmentsListHolder implements Serializable {

    /**
     * The status code as sent by the service; it stays 0 when the key is absent, because the field
     * is a primitive int.
     */
    @SerializedName("code")
    private int code;

    /**
     * The list starts out empty, so the getter returns an empty list rather than null when the
     * response has no "result" key.
     */
    @SerializedName("result")
    ArrayList<Appointments> appointmentsArrayList = new ArrayList<>();

    public ArrayList<Appointments> getAppointmentsArrayList() {
        return appointmentsArrayList;
    }

    public int getCode() {
        return code;
    }

    /**
     * A single appointment; it is an inner class, so each instance is tied to an enclosing holder.
     */
    public class Appointments implements Serializable {
        @SerializedName("appType")
        private String appType;
        @SerializedName("cancelAppYn")
        private String cancelAppYn;
        @SerializedName("clinicName")
        private String clinicName;
        @SerializedName("clinicNameNls")
        private String clinicNameNls;
        @SerializedName("description")
        private String description;
        /**
         * estCode is filled from the JSON key "lastModifiedBy", so getEstCode returns whatever the
         * service sends under that key.
         */
        @SerializedName("lastModifiedBy")
        private String estCode;
        @SerializedName("estName")
        private String estName;
        @SerializedName("estNameNls")
        private String estNameNls;
        @SerializedName("id")
        private String id;
        @SerializedName("reasonText")
        private String reasonText;
        @SerializedName("reschAppYn")
        private String reschAppYn;
        @SerializedName("reservationId")
        private String reservationId;
        /**
         * Epoch time in milliseconds; the formatting getters treat 0 as "no start time".
         */
        @SerializedName("start")
        private long start;
        @SerializedName("reasons")
        private ArrayList<Reasons> reasons;

        public ArrayList<Reasons> getReasons() {
            return reasons;
        }

        /**
         * Trimming lets padded codes such as " 20 " match the exact comparisons in
         * getDivCodeString.
         */
        @SuppressLint("SuspiciousIndentation")
        public String getAppType() {
            if (appType == null)
                return "";
            else
                return appType.trim();
        }

        /**
         * A missing flag reads as "n", and getReschAppYn applies the same default.
         */
        public String getCancelAppYn() {
            return (cancelAppYn == null) ? "n" : cancelAppYn;
        }

        public String getClinicName() {
            if (clinicName == null || clinicName.isEmpty())
                return "";
            return clinicName;
        }

        /**
         * Falls back to getClinicName, so the result is never null, only "" at worst.
         */
        public String getClinicNameNls() {
            if (clinicNameNls == null || TextUtils.isEmpty(clinicNameNls))
                return getClinicName();
            return clinicNameNls;
        }

        public String getDescription() {
            if (description == null || TextUtils.isEmpty(description))
                return "";

            return description;
        }

        public String getEstCode() {
            if (estCode == null || TextUtils.isEmpty(estCode))
                return "";

            return estCode;
        }

        public String getEstName() {
            if (estName == null || TextUtils.isEmpty(estName))
                return "";

            return estName;
        }

        /**
         * Falls back to the stored estName field itself rather than to getEstName, so the result
         * can be null when both names are missing.
         */
        public String getEstNameNls() {
            if (estNameNls == null || estNameNls.isEmpty())
                return estName;
            return estNameNls;
        }

        public String getId() {
            return (id == null) ? "" : id;
        }

        public String getReasonText() {
            return reasonText;
        }

        public String getReschAppYn() {
            return (reschAppYn == null) ? "n" : reschAppYn;
        }

        public String getReservationId() {
            if (reservationId == null || TextUtils.isEmpty(reservationId))
                return "";

            return reservationId;
        }

        /**
         * The result is never null; a start of 0 yields the epoch instant in the device's time
         * zone.
         */
        public Date getStartDate() {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(start);
            return calendar.getTime();
        }
        /**
         * Returns "" when start is 0; otherwise it formats in the device's locale and time zone,
         * with a 12-hour clock and no AM/PM marker.
         */
        public String getStartDateString() {
            if (start == 0){
                return "";
            } else {
                Date date = new Date(start);
                DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy hh:mm", Locale.getDefault());
                return simple.format(date);
            }
        }
        /**
         * Returns "--" when start is 0; otherwise it produces a long form with the weekday and
         * AM/PM marker, plus a trailing space.
         */
        public String getStart() {
            if (start == 0)
                return "--";
            else {
                Date date = new Date(start);
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMM yyyy hh:mm a", Locale.getDefault());
                return sdf.format(date) + " ";
            }
        }
        /**
         * The icon depends on getDivCodeString. For example, appType "21" maps to "surgery" and
         * then to ic_path_surgery. Any code not mapped there yields "" and falls to
         * ic_path_default.
         */
        public int getClinicIcon() {
            switch ((getDivCodeString())) {
                case "dental":
                    return DrawableRes.ic_path_dental;
                case "ent":
                    return DrawableRes.ic_path_ent;
                case "medicine":
                    return DrawableRes.ic_path_medicine;
                case "nutrition":
                    return DrawableRes.ic_path_nutrition;
                case "obg":
                    return DrawableRes.ic_path_obg;
                case "oncology":
                    return DrawableRes.ic_path_oncology;
                case "ophthalmology":
                    return DrawableRes.ic_path_ophthalmology;
                case "paediatrics":
                    return DrawableRes.ic_path_paediatrics;
                case "radiology":
                    return DrawableRes.ic_path_radiology;
                case "rehabilation":
                    return DrawableRes.ic_path_rehabilation;
                case "surgery":
                    return DrawableRes.ic_path_surgery;
                case "nephrology":
                    return DrawableRes.ic_path_nephrology;
                case "virtual":
                    return DrawableRes.ic_virtual_appointment_meeting;
                    default:
                        return DrawableRes.ic_path_default;
            }
        }
        /**
         * Groups appType codes into lowercase category keys whose spellings must match the case
         * labels in getClinicIcon, including "rehabilation". For example, "4" maps to "medicine",
         * "12" to "virtual", and "13" to "".
         */
        public String getDivCodeString() {

            if (getAppType().equals("0")    /*Medicine*/ || getAppType().equals("1")     /*Medicine*/ || getAppType().equals("4")      /*Medicine*/ ||
                    getAppType().equals("6")    /*Medicine*/ || getAppType().equals("8")     /*Medicine*/ || getAppType().equals("9")      /*Medicine*/ ||
                    getAppType().equals("10")   /*Medicine*/) {
                return "Medicine".toLowerCase();

            } else if (getAppType().equals("20") /*Surgery*/    || getAppType().equals("21")    /*Surgery*/) {
                return "Surgery".toLowerCase();

            } else if (getAppType().equals("2")  /*Dental*/) {
                return "dental".toLowerCase();

            } else if (getAppType().equals("7")  /*Radiology*/) {
                return "Radiology".toLowerCase();

            } else if (getAppType().equals("3")  /*Rehabilitation*/ || getAppType().equals("5")  /*Rehabilitation*/ || getAppType().equals("11") /*Rehabilitation*/ ||
                    getAppType().equals("22") /*Rehabilitation*/) {
                return "rehabilation".toLowerCase();
            }else if (getAppType().equals("12") /*Virtual Appointment*/) {
                return "virtual".toLowerCase();
            } else {
                return "";
            }
        }

        /**
         * Returns null when the id is empty or when no value is stored under that id in the
         * "MEETINGS_PREFS" file; the application context is used for the lookup.
         */
        public String getStoredPatientToken(Context context) {
            if (!TextUtils.isEmpty(getId())) {
                SharedPreferences  sharedPrefs = context.getApplicationContext().getSharedPreferences("MEETINGS_PREFS", Context.MODE_PRIVATE);
                return sharedPrefs.getString(getId(), null);
            }
            return null;
        }
        /**Checks whether the appointment starts at or after 14:30 today.*/
        public boolean isDateOver() {

            Date startDate = getStartDate();
            if (startDate != null ) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(new Date().getTime());
                // The cutoff keeps today's date and the current seconds and milliseconds, and only
                // the hour and minute are replaced. So an appointment tomorrow at 09:00 returns
                // true, and one today at 14:00 returns false.
                calendar.set(Calendar.HOUR_OF_DAY, 14);
                calendar.set(Calendar.MINUTE, 30);
                Date cutoff = calendar.getTime();
                try {
                    long appDay = getStartDate().getTime();
                    long currentDay = cutoff.getTime();
                    if (getStartDate().getTime() >= cutoff.getTime()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                return false;

            return false;

        }

        /**
         * Returns true only when the status, trimmed and compared case-insensitively, equals
         * "fulfilled"; null, empty and any other status give false.
         */
        public boolean getStatus() {
            if (status == null || TextUtils.isEmpty(status))
                return false;
            else
                return status.trim().equalsIgnoreCase("fulfilled");
        }

        public void setStart(long start) {
            this.start = start;
        }

        @SerializedName("status")
        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getDateDiffFromNow() {
            if (getStartDate() != null) {
                long diff = 0;
                try {
                    // Long division truncates toward zero to whole hours. A start 90 minutes ahead
                    // gives 1, one 90 minutes past gives -1, and one 59 minutes ahead gives 0.
                    diff = (getStartDate().getTime() - new Date().getTime()) / 1000 / 60 / 60;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return diff;
            }
            return null;
        }

        public void setClinicName(String clinicName) {
            this.clinicName = clinicName;
        }

        public void setClinicNameNls(String clinicNameNls) {
            this.clinicNameNls = clinicNameNls;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEstCode(String estCode) {
            this.estCode = estCode;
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

        public void setReservationId(String reservationId) {
            this.reservationId = reservationId;
        }
    }

    /**
     * A reason entry with an id and texts in two languages.
     */
    public class Reasons implements Serializable {
        @SerializedName("reason")
        private String reason;
        @SerializedName("reasonId")
        private int reasonId;
        @SerializedName("reasonNls")
        private String reasonNls;

        public String getReason() {
            // A missing reason reads as "--", which getReasonNls also inherits as its fallback.
            return (reason == null) ? "--" : reason;
        }

        public int getReasonId() {
            return reasonId;
        }

        public String getReasonNls() {
            if (reasonNls == null || TextUtils.isEmpty(reasonNls))
                return getReason();
            return reasonNls;
        }
    }
}
