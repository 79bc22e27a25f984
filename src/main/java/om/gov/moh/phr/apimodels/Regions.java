/*
 * Gson response model with a "code" value and a "result" list of regions; each region gives its
 * code, a name and an alternative-language name, and its text getters substitute fallbacks for
 * missing values.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Regions {

    public class Region {
        @SerializedName("regCode")
        private int regCode;

        @SerializedName("regName")
        private String regName;

        @SerializedName("regNameNls")
        private String regNameNls;

        public int getRegCode() {
            return regCode;
        }

        public String getRegName() {
            return regName == null ? "" : regName;
        }

        public String getRegNameNls() {
            // A null or empty regNameNls falls back to getRegName(), which returns "" when regName
            // is null, so the result is never null.
            return (this.regNameNls == null || this.regNameNls.isEmpty()) ? getRegName() : this.regNameNls;
        }
    }

    @SerializedName("result")
    private ArrayList<Region> mResult;

    @SerializedName("code")
    int code;

    public int getCode() {
        return code;
    }

    public ArrayList<Region> getmResult() {
        return mResult;
    }
}
