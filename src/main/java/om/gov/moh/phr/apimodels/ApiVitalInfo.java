package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the health summary (demographics/v2/getVitalInfo): a status code plus the
 * person's allergies, medical history, referrals and problems. Each list stays null when the
 * response omits it.
 */
public class ApiVitalInfo implements Serializable {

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

    public static class Result implements Serializable {

        @SerializedName("allergies")
        private ArrayList<ApiAllergy> mAllergyResult;

        @SerializedName("history")
        private ArrayList<ApiHistory> mHistoryResult;

        @SerializedName("referrals")
        private ArrayList<ApiHomeHolder.Referrals> referrals;

        @SerializedName("problems")
        private ArrayList<ApiProblem> mProblemsResult;

        public ArrayList<ApiAllergy> getmAllergyResult() {
            return mAllergyResult;
        }

        public ArrayList<ApiHistory> getmHistoryResult() {
            return mHistoryResult;
        }

        public ArrayList<ApiHomeHolder.Referrals> getReferrals() {
            return referrals;
        }

        public ArrayList<ApiProblem> getmProblemsResult() {
            return mProblemsResult;
        }
    }

    /** One recorded allergy, as a note such as "Penicillin: rash". */
    public static class ApiAllergy implements Serializable {

        @SerializedName("note")
        private String note;

        public String getNote() {
            return note;
        }
    }

    /** One entry of the medical history, with the institute that recorded it and when. */
    public static class ApiHistory implements Serializable {

        @SerializedName("note")
        private String note;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("createdDate")
        private String createdDate;

        public String getNote() {
            return note;
        }

        public String getEstFullname() {
            return estFullname;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }

    /** One problem (diagnosis) on the person's list and the date it was recorded. */
    public static class ApiProblem implements Serializable {

        @SerializedName("disease")
        private String disease;

        @SerializedName("dateRecorded")
        private String dateRecorded;

        public String getDisease() {
            return disease;
        }

        public String getDateRecorded() {
            return dateRecorded;
        }
    }
}
