package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Gson model for the given and scheduled immunization lists: a status code plus the vaccines,
 * null when "result" is absent.
 */
public class ApiImmunizationHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Result> mResult;

    public int getCode() {
        return code;
    }

    public ArrayList<Result> getmResult() {
        return mResult;
    }

    /**
     * One vaccine, given or scheduled. scheduledOn is epoch milliseconds and absent for a given
     * vaccine; givenOn is display text and absent for a scheduled one.
     */
    public static class ApiImmunizationInfo implements Serializable {

        @SerializedName("runId")
        private long runId;

        @SerializedName("vaccineName")
        private String vaccineName;

        @SerializedName("estFullName")
        private String estFullName;

        @SerializedName("estFullNameNls")
        private String estFullNameNls;

        @SerializedName("givenOn")
        private String givenOn;

        @SerializedName("scheduledOn")
        private Long scheduledOn;

        public long getRunId() {
            return runId;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public String getEstFullName() {
            return estFullName;
        }

        public String getEstFullNameNls() {
            return estFullNameNls;
        }

        public String getGivenOn() {
            return givenOn;
        }

        /**
         * Null when no schedule date was sent.
         */
        public Date getScheduledOn() {
            return scheduledOn == null ? null : new Date(scheduledOn);
        }

        /**
         * The schedule date as dd/MM/yyyy, or "--" when none was sent.
         */
        public String getScheduledOnString() {
            if (scheduledOn == null)
                return "--";
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(scheduledOn));
        }
    }

    /**
     * The element type of the result list; each one is an ApiImmunizationInfo, which the
     * vaccination list casts it to.
     */
    public static class Result extends ApiImmunizationInfo {
    }
}
