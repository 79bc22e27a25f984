package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the radiology orders of one encounter: a status code plus the orders, null when
 * "result" is absent.
 */
public class ApiRadiologyHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Radiology> result;

    public int getCode() {
        return code;
    }

    public ArrayList<Radiology> getResult() {
        return result;
    }

    /**
     * One radiology order. reportDoneDate is epoch milliseconds, 0 when no report is done;
     * reportId is null when there is no report to open.
     */
    public static class Radiology implements Serializable {

        @SerializedName("procName")
        private String procName;

        @SerializedName("reportDoneDate")
        private long reportDoneDate;

        @SerializedName("reportId")
        private String reportId;

        @SerializedName("status")
        private String status;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("estFullnameNls")
        private String estFullnameNls;

        public String getProcName() {
            return procName;
        }

        public long getReportDoneDate() {
            return reportDoneDate;
        }

        public String getReportId() {
            return reportId;
        }

        public String getStatus() {
            return status;
        }

        public String getEstFullname() {
            return estFullname;
        }

        public String getEstFullnameNls() {
            return estFullnameNls;
        }
    }
}
