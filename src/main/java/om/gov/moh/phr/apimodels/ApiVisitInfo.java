/*
 * Gson model for the visit info response: a status code and a Result with an error code and
 * description, registration and visit charges, and the visit id; the error getters return empty
 * text instead of null.
 */
package om.gov.moh.phr.apimodels;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

public class ApiVisitInfo {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public class Result {
        @SuppressLint("SuspiciousIndentation")
        public String getErrorCode() {
            return errorCode != null ? errorCode : "";
        }

        public String getErrorDesc() {
            return errorDesc != null ? errorDesc : "";
        }

        /**
         * The charges are floats and the visit id a long, each reading as 0 when its key is
         * missing.
         */
        public float getRegCharge() {
            return regCharge;
        }

        public float getVisitCharge() {
            return visitCharge;
        }

        public long getVisitId() {
            return visitId;
        }

        @SerializedName("errorCode")
        private String errorCode;

        @SerializedName("errorDesc")
        private String errorDesc;

        @SerializedName("regCharge")
        private float regCharge;

        @SerializedName("visitCharge")
        private float visitCharge;

        @SerializedName("visitId")
        private long visitId;

    }
}
