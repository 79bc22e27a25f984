package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for procedures grouped by encounter: a status code plus one ProceduresByEncounter per
 * encounter, null when "result" is absent.
 */
public class ApiProceduresReportsHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<ProceduresByEncounter> result;

    public int getCode() {
        return code;
    }

    public ArrayList<ProceduresByEncounter> getResult() {
        return result;
    }

    /**
     * The procedures of one encounter. encounterId is null for procedures outside an encounter.
     */
    public static class ProceduresByEncounter implements Serializable {

        @SerializedName("encounterId")
        private String encounterId;

        @SerializedName("encounterDate")
        private String encounterDate;

        @SerializedName("procedures")
        private ArrayList<Procedures> procedures;

        public String getEncounterId() {
            return encounterId;
        }

        public String getEncounterDate() {
            return encounterDate;
        }

        public ArrayList<Procedures> getProcedures() {
            return procedures;
        }
    }

    /**
     * One procedure order with its names. startTime is epoch milliseconds, 0 when unknown;
     * reportId is null when no report was written. Profile 113 orders carry nurse notes instead
     * of a report.
     */
    public static class Procedures implements Serializable {

        @SerializedName("procedureId")
        private String procedureId;

        @SerializedName("procedure")
        private ArrayList<Procedure> procedure;

        @SerializedName("profileCode")
        private int profileCode;

        @SerializedName("reportId")
        private String reportId;

        @SerializedName("startTime")
        private long startTime;

        @SerializedName("status")
        private String status;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("estFullnameNls")
        private String estFullnameNls;

        public String getProcedureId() {
            return procedureId;
        }

        public ArrayList<Procedure> getProcedure() {
            return procedure;
        }

        public int getProfileCode() {
            return profileCode;
        }

        public String getReportId() {
            return reportId;
        }

        public long getStartTime() {
            return startTime;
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

    /**
     * One name of a procedure.
     */
    public static class Procedure implements Serializable {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
