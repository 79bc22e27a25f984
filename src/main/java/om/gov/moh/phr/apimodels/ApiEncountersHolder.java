/*
 * Holds the parsed encounter list. Each Encounter keeps its visit date split into three text
 * parts, the establishment name in short, full and second-language forms, the patient class, and
 * two nested lists of departments and diagnoses. Gson fills the fields from the JSON keys in their
 * annotations. With no setters, they are only read after parsing.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the encounters (health records) list: a status code plus the encounters, null
 * when "result" is absent.
 */
public class ApiEncountersHolder implements Serializable {

    /**
     * Primitive, so a response without "code" reads as 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Encounter> result;

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show in this
     * holder.
     */
    public ArrayList<Encounter> getResult() {
        return result;
    }

    /**
     * One visit. Day, month and year are the visit date's parts as text, the year being numeric
     * (e.g. "2021").
     */
    public static class Encounter implements Serializable {

        @SerializedName("encounterId")
        private String encounterId;

        /**
         * The date parts are kept as text, so building a date means parsing each part on its own.
         * Any part is null when its key is missing.
         */
        @SerializedName("encounterDay")
        private String encounterDay;

        @SerializedName("encounterMonth")
        private String encounterMonth;

        @SerializedName("encounterYear")
        private String encounterYear;

        @SerializedName("patientClass")
        private String patientClass;

        @SerializedName("estShortName")
        private String estShortName;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("estFullnameNls")
        private String estFullnameNls;

        /**
         * Each nested list is null, not empty, when its key is missing, so callers must check it
         * before iterating.
         */
        @SerializedName("departmentArrayList")
        private ArrayList<departmentList> departmentArrayList;

        @SerializedName("diagnosisArrayList")
        private ArrayList<Diagnosis> diagnosisArrayList;

        public String getEncounterId() {
            return encounterId;
        }

        public String getEncounterDay() {
            return encounterDay;
        }

        public String getEncounterMonth() {
            return encounterMonth;
        }

        public String getEncounterYear() {
            return encounterYear;
        }

        public String getPatientClass() {
            return patientClass;
        }

        public String getEstShortName() {
            return estShortName;
        }

        public String getEstFullname() {
            return estFullname;
        }

        public String getEstFullnameNls() {
            return estFullnameNls;
        }

        public ArrayList<departmentList> getDepartmentArrayList() {
            return departmentArrayList;
        }

        public ArrayList<Diagnosis> getDiagnosisArrayList() {
            return diagnosisArrayList;
        }
    }

    /**
     * One department of an encounter; valueNls is null when there is no second-language name.
     */
    public static class departmentList implements Serializable {

        /**
         * value is the primary-language department name and valueNls its partner.
         */
        @SerializedName("value")
        private String value;

        @SerializedName("valueNls")
        private String valueNls;

        public String getValue() {
            return value;
        }

        public String getValueNls() {
            return valueNls;
        }
    }

    /**
     * One diagnosis of an encounter.
     */
    public static class Diagnosis implements Serializable {

        /**
         * The diagnosis text as sent, or null when the key is missing.
         */
        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
