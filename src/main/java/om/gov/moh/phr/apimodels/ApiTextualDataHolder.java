/*
 * Holds a lab report whose body is free text: Gson fills the status code and a result that carries
 * the conclusion, the release time and a list of text sections. The outer class and both nested
 * types are Serializable, so the whole report can be passed on as one Serializable object. Any
 * field the JSON omits stays null, or 0 for the code.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for a textual (template "H") lab report.
 */
public class ApiTextualDataHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private TextualLabResult result;

    public int getCode() {
        return code;
    }

    public TextualLabResult getResult() {
        return result;
    }

    /**
     * The report: conclusion, release time and its text sections.
     */
    public static class TextualLabResult implements Serializable {

        @SerializedName("conclusion")
        private String conclusion;

        @SerializedName("releasedTime")
        private String releasedTime;

        /**
         * Null, not empty, when "textualData" is absent, so callers must check before iterating.
         */
        @SerializedName("textualData")
        private ArrayList<TextualDataResult> textualData;

        public String getConclusion() {
            return conclusion;
        }

        public String getReleasedTime() {
            return releasedTime;
        }

        public ArrayList<TextualDataResult> getTextualData() {
            return textualData;
        }
    }

    /**
     * One text section of the report.
     */
    public static class TextualDataResult implements Serializable {

        @SerializedName("result")
        private String result;

        public String getResult() {
            return result;
        }
    }
}
