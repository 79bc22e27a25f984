/*
 * Decodes the institutions enabled for appointments, each tied to the patient's id at that
 * institution. Getters replace missing strings with "" or the other-language name and derive a
 * category label from the type code. A pending flag is kept alongside the decoded fields and
 * changed through its setter.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiGetEnabledAppointmentInstitutions implements Serializable {

    /**
     * Initialised to an empty list, so it is non-null before decoding.
     */
    @SerializedName("result")
    ArrayList<Patients> institutesArrayList = new ArrayList<>();

    public ArrayList<Patients> getInstitutesArrayList() {
        return institutesArrayList;
    }

    public class Patients implements Serializable{

        @SerializedName("estCode")
        private String estCode;

        @SerializedName("estName")
        private String estName;

        @SerializedName("estNameNls")
        private String estNameNls;

        @SerializedName("estPatientId")
        private String estPatientId;

        @SerializedName("estTypeCode")
        private int estTypeCode;

        /**
         * Not annotated and false by default; setIsPending changes it.
         */
        private boolean isPending;

        public String getEstCode() {
            return estCode!=null && !TextUtils.isEmpty(estCode)?estCode:"";
        }

        /**
         * Same mapping as the blood-donation model but without code 127, for example 107 gives
         * "hospital" and 106 gives "health center"; unknown codes give "".
         */
        public String getEstCodeCategory(){
            switch (estTypeCode){
                case 106:
                    return "health center";

                case 109:
                case 125:
                    return "polyclinic";

                case 107:
                case 108:
                case 110:
                case 111:
                    return "hospital";

                default: return "";
            }
        }

        public String getEstName() {
            return estName!=null && !TextUtils.isEmpty(estName)?estName:"";
        }

        public String getEstNameNls() {
            // Falls back to the raw estName, so the result is null when both names are missing.
            return estNameNls!=null && !TextUtils.isEmpty(estNameNls)?estNameNls:estName;
        }

        public String getEstPatientId() {
            return estPatientId!=null && !TextUtils.isEmpty(estPatientId)?estPatientId:"";
        }

        /**
         * Named with "get" rather than "is"; callers reference this exact name.
         */
        public boolean getIsPending() {
            return isPending;
        }

        public int getEstTypeCode() {
            return estTypeCode;
        }

        public void setEstName(String estName) {
            this.estName = estName;
        }

        public void setEstPatientId(String estPatientId) {
            this.estPatientId = estPatientId;
        }

        public void setIsPending(boolean isPending) {
            this.isPending = isPending;
        }
    }
}
