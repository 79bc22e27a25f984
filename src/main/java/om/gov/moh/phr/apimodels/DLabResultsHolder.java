/*
 * Holds a lab report laid out as a table: Gson fills the status code and a result that carries the
 * conclusion, the release time and one row per test. Each row keeps the value, the unit and both
 * ends of the reference range as strings, exactly as the JSON gives them, so any numeric
 * comparison has to parse them first. The outer class and both nested types are Serializable;
 * absent fields stay null, or 0 for the code.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for a tabular (template "D") lab report.
 */
public class DLabResultsHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private TabularResult result;

    public int getCode() {
        return code;
    }

    public TabularResult getResult() {
        return result;
    }

    /**
     * The report: its conclusion ("Normal", "Abnormal" ...), release time and result rows.
     */
    public static class TabularResult implements Serializable {

        @SerializedName("conclusion")
        private String conclusion;

        @SerializedName("releasedTime")
        private String releasedTime;

        /**
         * Null when "tabularData" is missing from the response; an empty JSON array gives an empty
         * list instead.
         */
        @SerializedName("tabularData")
        private ArrayList<TabularData> tabularData;

        public String getConclusion() {
            return conclusion;
        }

        public String getReleasedTime() {
            return releasedTime;
        }

        public ArrayList<TabularData> getTabularData() {
            return tabularData;
        }
    }

    /**
     * One test row; interpretation "A" marks an abnormal value.
     */
    public static class TabularData implements Serializable {

        @SerializedName("testName")
        private String testName;

        @SerializedName("result")
        private String result;

        @SerializedName("unit")
        private String unit;

        /**
         * The two bounds arrive as separate fields, and either one is null when the JSON omits it,
         * so a one-sided range shows up as a single null bound.
         */
        @SerializedName("rangeLow")
        private String rangeLow;

        @SerializedName("rangeHigh")
        private String rangeHigh;

        @SerializedName("interpretation")
        private String interpretation;

        public String getTestName() {
            return testName;
        }

        public String getResult() {
            return result;
        }

        public String getUnit() {
            return unit;
        }

        public String getRangeLow() {
            return rangeLow;
        }

        public String getRangeHigh() {
            return rangeHigh;
        }

        public String getInterpretation() {
            return interpretation;
        }
    }
}
