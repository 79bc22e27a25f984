package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for medications grouped by encounter: a status code plus one ApiMedicationInfo per
 * encounter, null when "result" is absent.
 */
public class ApiMedicationHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<ApiMedicationInfo> mResult;

    public int getCode() {
        return code;
    }

    public ArrayList<ApiMedicationInfo> getmResult() {
        return mResult;
    }

    /**
     * The medications of one encounter. encounterId is null for a prescription outside an
     * encounter.
     */
    public static class ApiMedicationInfo implements Serializable {

        @SerializedName("encounterId")
        private String encounterId;

        @SerializedName("encounterDate")
        private String encounterDate;

        @SerializedName("estFullName")
        private String estFullName;

        @SerializedName("medication")
        private ArrayList<Medication> medication;

        public String getEncounterId() {
            return encounterId;
        }

        public String getEncounterDate() {
            return encounterDate;
        }

        public String getEstFullName() {
            return estFullName;
        }

        public ArrayList<Medication> getMedication() {
            return medication;
        }
    }

    /**
     * One prescribed medicine with its prescriber and institute.
     */
    public static class Medication implements Serializable {

        @SerializedName("medicineName")
        private String medicineName;

        @SerializedName("prescriberName")
        private String prescriberName;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("estFullnameNls")
        private String estFullnameNls;

        public String getMedicineName() {
            return medicineName;
        }

        public String getPrescriberName() {
            return prescriberName;
        }

        public String getEstFullname() {
            return estFullname;
        }

        public String getEstFullnameNls() {
            return estFullnameNls;
        }
    }
}
