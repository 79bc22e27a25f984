/*
 * Holds one culture lab report as Gson parses it: a status code, then a single CultureResult with
 * its conclusion, release time and a list of Culture entries, each pairing an organism name with
 * its result text. Nothing is parsed, converted or set after parsing.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for a culture (template "C") lab report.
 */
public class ApiLabResultCultureHolder implements Serializable {

    /**
     * Stays 0 when the JSON omits "code", because Gson leaves an absent int at its default.
     */
    @SerializedName("code")
    private int code;

    /**
     * A single object here, not a list.
     */
    @SerializedName("result")
    private CultureResult result;

    public int getCode() {
        return code;
    }

    public CultureResult getResult() {
        return result;
    }

    /**
     * The report: conclusion, release time and the cultures grown; culture is null when none.
     */
    public static class CultureResult implements Serializable {

        @SerializedName("conclusion")
        private String conclusion;

        /**
         * Kept as the server's text; no date parsing happens in the model.
         */
        @SerializedName("releasedTime")
        private String releasedTime;

        @SerializedName("culture")
        private ArrayList<Culture> culture;

        public String getConclusion() {
            return conclusion;
        }

        public String getReleasedTime() {
            return releasedTime;
        }

        public ArrayList<Culture> getCulture() {
            return culture;
        }
    }

    /**
     * One organism and its result.
     */
    public static class Culture implements Serializable {

        @SerializedName("bacteriaName")
        private String bacteriaName;

        /**
         * Unlike the top-level "result" key, which holds the report object, this key holds the
         * result text of one organism.
         */
        @SerializedName("result")
        private String result;

        public String getBacteriaName() {
            return bacteriaName;
        }

        public String getResult() {
            return result;
        }
    }
}
