/*
 * Gson response model holding a "code" value and a "result" list of institutes, each giving an
 * establishment code, a name, an alternative-language name and a flag. The text getters on each
 * institute substitute defaults at read time, so callers get strings rather than null.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FhirInstitutes {

    public class FhirInstitute {

        @SerializedName("estCode")
        private int estCode;

        @SerializedName("estName")
        private String estName;

        @SerializedName("estNameNls")
        private String estNameNls;

        @SerializedName("fhirEnabledYn")
        private String fhirEnabledYn;

        public int getEstCode() {
            return estCode;
        }

        public String getEstName() {
            return estName == null ? "" : estName;
        }

        public String getEstNameNls() {
            // Two-step fallback: a null or empty estNameNls yields getEstName(), which itself
            // yields "" when estName is null, so the result is never null.
            return (this.estNameNls == null || this.estNameNls.isEmpty()) ? getEstName() : this.estNameNls;
        }

        public String getFhirEnabledYn() {
            // A null or empty flag reads as "N".
            return (this.fhirEnabledYn == null || this.fhirEnabledYn.isEmpty()) ? "N" : this.fhirEnabledYn;
        }
    }

    @SerializedName("result")
    private ArrayList<FhirInstitute> mResult;

    @SerializedName("code")
    int code;

    public int getCode() {
        return code;
    }

    /**
     * Gson leaves this null when the payload has no "result" key, so the returned list can be
     * null.
     */
    public ArrayList<FhirInstitute> getmResult() {
        return mResult;
    }
}
