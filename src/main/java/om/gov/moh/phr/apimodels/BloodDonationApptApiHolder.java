/*
 * Models a blood-donation appointment response parsed with Gson: a status code and one
 * appointment. The appointment holds its id, a millisecond timestamp, blood bank, donation type,
 * establishment names and coordinates. Getters turn the timestamp into a Date or a count of hours
 * from now, and replace missing names and coordinates with "" or "0".
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BloodDonationApptApiHolder implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("result")
    private BloodDonationAppt result;

    public int getCode() {
        return code;
    }

    public BloodDonationAppt getResult() {
        return result;
    }

    public class BloodDonationAppt implements Serializable {
        @SerializedName("appId")
        private long appId;
        @SerializedName("appointmentDate")
        private long appointmentDate;
        @SerializedName("bloodBankId")
        private String bloodBankId;
        @SerializedName("donationType")
        private String donationType;
        @SerializedName("estName")
        private String estName;
        @SerializedName("estNameNls")
        private String estNameNls;
        @SerializedName("estTypeCode")
        private long estTypeCode;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;

        public long getAppId() {
            return appId;
        }

        public long getAppointmentDate() {
            return appointmentDate;
        }

        /**
         * The Calendar only converts the milliseconds into a Date. The default locale does not
         * change the instant.
         */
        public Date getApptDate() {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTimeInMillis(appointmentDate);
            return cal.getTime();
        }


        public String getBloodBankId() {
            return bloodBankId;
        }

        /**
         * Subtracts the current time from the appointment time and truncates by integer division
         * toward zero. For example, 90 minutes ahead is 5,400,000 ms, giving 1, and 90 minutes
         * past gives -1, so past appointments come out negative.
         */
        public Long getDateDiffFromNow() {
            if (getApptDate() != null) {
                long diffInHours = 0;
                try {
                    long diffInMillis = getApptDate().getTime() - new Date().getTime();
                    diffInHours = diffInMillis / 1000 / 60 / 60;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return diffInHours;
            }

            return null;
        }


        public String getDonationType() {
            return donationType;
        }

        public String getEstName() {

            if (estName != null && !estName.isEmpty()) {
                return estName;
            }
            return "";
        }

        /**
         * Falls back to the raw estName, not getEstName, so it returns null when both names are
         * missing.
         */
        public String getEstNameNls() {
            if (estNameNls != null && !estNameNls.isEmpty()) {
                return estNameNls;
            }
            return estName;
        }

        public long getEstTypeCode() {
            return estTypeCode;
        }

        /**
         * Missing or empty coordinates become the string "0", so a caller parsing them gets 0.0
         * instead of failing on null or "".
         */
        public String getLatitude() {
            if (latitude != null && !latitude.isEmpty()) {
                return latitude;
            }
            return "0";
        }

        public String getLongitude() {
            if (longitude != null && !longitude.isEmpty()) {
                return longitude;
            }
            return "0";
        }
    }


}
