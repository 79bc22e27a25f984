/*
 * Maps the JSON list of clinics into Clinic objects and gives each one a department name, a
 * second-language name that falls back to the primary one, a division name and an icon picked from
 * that division name. The name getters replace a missing value with empty text, so they never
 * return null. getResult and getDoctDeptId can still return null.
 */
package om.gov.moh.phr.apimodels;

import app.resources.DrawableRes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped list of an institution's clinics that take appointments; getResult is null when
 * "result" is absent.
 */
public class ApiAppointmentClinicsHolder {
    @SerializedName("result")
    private ArrayList<Clinic> result;

    public ArrayList<Clinic> getResult() {
        return result;
    }

    /**
     * A non-static inner class, so building one outside Gson needs an enclosing holder instance.
     */
    public class Clinic {
        @SerializedName("doctDeptId")
        private String doctDeptId;
        @SerializedName("doctDeptName")
        private String doctDeptName;
        @SerializedName("doctdeptnameNl")
        private String doctdeptnameNl;
        /**
         * Primitive, so a clinic without "divCode" reads as 0.
         */
        @SerializedName("divCode")
        private long divCode;
        @SerializedName("divName")
        private String divName;
        @SerializedName("divNameNls")
        private String divNameNls;
        /** epoch milliseconds of the first free slot; 0 when none */
        @SerializedName("earliestDate")
        private long earliestDate;

        public String getDoctDeptId() {
            return doctDeptId;
        }

        public String getDoctDeptName() {
            return doctDeptName == null ? "" : doctDeptName;
        }

        /** Falls back to the English name. */
        public String getDoctdeptnameNl() {
            // Example: doctdeptnameNl "" with doctDeptName null gives "", because the fallback
            // itself maps null to empty text.
            return doctdeptnameNl == null || doctdeptnameNl.isEmpty() ? getDoctDeptName() : doctdeptnameNl;
        }

        public long getDivCode() {
            return divCode;
        }

        public String getDivName() {
            return divName == null ? "" : divName;
        }

        public String getDivNameNls() {
            return divNameNls == null || divNameNls.isEmpty() ? getDivName() : divNameNls;
        }

        public long getEarliestDate() {
            return earliestDate;
        }

        /** The division's icon, by its English name; others get the default icon. */
        public int getClinicIcon() {
            // The name is trimmed and lower-cased before matching, so " ENT " selects the ENT
            // icon. A null division name becomes "" and falls through to default.
            switch (getDivName().trim().toLowerCase()) {
                case "dental":
                    return DrawableRes.ic_path_dental;
                case "ent":
                    return DrawableRes.ic_path_ent;
                case "medicine":
                    return DrawableRes.ic_path_medicine;
                case "obg":
                    return DrawableRes.ic_path_obg;
                case "paediatrics":
                    return DrawableRes.ic_path_paediatrics;
                case "radiology":
                    return DrawableRes.ic_path_radiology;
                case "surgery":
                    return DrawableRes.ic_path_surgery;
                default:
                    return DrawableRes.ic_path_default;
            }
        }
    }
}
