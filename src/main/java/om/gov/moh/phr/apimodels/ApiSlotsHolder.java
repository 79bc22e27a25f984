package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson-mapped appointment slot response: the slots of a clinic in a date range and the patient's
 * id at the institution. getResult is null when "result" is absent.
 */
public class ApiSlotsHolder {
    @SerializedName("result")
    private SlotsResult result;

    public SlotsResult getResult() {
        return result;
    }

    public class SlotsResult {
        @SerializedName("slots")
        private final ArrayList<Slot> slotsArrayList = new ArrayList<>();

        @SerializedName("patientId")
        private long patientId;

        public ArrayList<Slot> getSlotsArrayList() {
            return slotsArrayList;
        }

        public long getPatientId() {
            return patientId;
        }
    }

    public class Slot {
        /** epoch milliseconds */
        @SerializedName("appTimeStamp")
        private long appTimeStamp;
        @SerializedName("runId")
        private String runId;

        public long getAppTimeStamp() {
            return appTimeStamp;
        }

        public String getRunId() {
            return runId;
        }

        /**
         * Date parts and time are read in GMT, as the screens count days from the epoch in UTC.
         */
        public int getAppointmentYear() {
            return Integer.parseInt(format("yyyy"));
        }

        public int getAppointmentMonth() {
            return Integer.parseInt(format("MM"));
        }

        public int getAppointmentDay() {
            return Integer.parseInt(format("dd"));
        }

        public String getTimeBlock() {
            return format("hh:mm a");
        }

        private String format(String pattern) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf.format(appTimeStamp);
        }
    }
}
