/*
 * Models a blood donation slot response: a single result object that carries the donor's civil id,
 * a remark and a list of slots. Each slot's timestamp arrives in seconds. The getters scale it to
 * milliseconds and then derive the year, month, day and time text from it, always in GMT, so the
 * calendar fields do not shift with the device's time zone.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ApiDonationSlotsHolder {
    @SerializedName("result")
    private DonateSlotHolder result;


    public DonateSlotHolder getResult() {
        return result;
    }

    public class DonateSlotHolder {
        @SerializedName("slots")
        private final ArrayList<OneSlot> slotsArrayList = new ArrayList<>();

        @SerializedName("remark")
        private String remark;

        @SerializedName("civilId")
        private long civilId;

        public ArrayList<OneSlot> getSlotsArrayList() {
            return slotsArrayList;
        }

        public long getCivilId() {
            return civilId;
        }

        /**
         * Null or empty remarks are returned as "", so callers can display the value directly.
         */
        public String getRemark() {

            if(remark == null || TextUtils.isEmpty(remark))
                return "";
            else
                return remark;
        }
    }

    public class OneSlot {
        @SerializedName("appointmentDate")
        private String appointmentDate;
        @SerializedName("noOfDays")
        private long noOfDays;
        @SerializedName("timeBlock")
        private String timeBlock;
        @SerializedName("appTimeStamp")
        private long appTimeStamp;

        /**
         * The service sends seconds, and multiplying by 1000 gives milliseconds for the
         * formatters. For example, 86400 becomes 86400000, which is 1970-01-02 in GMT, so the year
         * is 1970, the month 1 and the day 2.
         */
        public long getAppTimeStamp() {
            return appTimeStamp * 1000;
        }

        public String getAppointmentDate() {
            if (TextUtils.isEmpty(appointmentDate))
                return "";
            else
                return appointmentDate;
        }

        public int getAppointmentYear() {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            // Formatting in GMT keeps the date fields equal to the UTC date of the timestamp; a
            // device at UTC+4 would otherwise roll a 22:00 GMT slot into the next day.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Integer.parseInt(sdf.format(getAppTimeStamp()));
        }

        public int getAppointmentMonth() {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("MM", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Integer.parseInt(sdf.format(getAppTimeStamp()));
        }

        public int getAppointmentDay() {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("dd", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Integer.parseInt(sdf.format(getAppTimeStamp()));
        }

        /**
         * The time text is derived from the timestamp in GMT, in 12-hour form with an AM/PM
         * marker, for example "09:30 AM".
         */
        public String getTimeBlock() {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf.format(getAppTimeStamp());
        }
    }
}
