/*
 * Decodes the list of blood-donation institutions, each exposing a name pair and a category label
 * derived from its numeric type code. Getters return empty strings or the other-language name in
 * place of missing values.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiGetBloodDonationInstitutions implements Serializable {

    /**
     * Starts as an empty list, so it is non-null before any response is applied.
     */
    @SerializedName("result")
    ArrayList<BloodDonationCamp> campsArrayList = new ArrayList<>();

    public ArrayList<BloodDonationCamp> getCampsArrayList() {
        return campsArrayList;
    }

    public class BloodDonationCamp implements Serializable{

        @SerializedName("estCode")
        private int estCode;

        @SerializedName("estName")
        private String estName;

        @SerializedName("estNameAr")
        private String estNameAr;

        @SerializedName("estTypeCode")
        private int estTypeCode;

        /**
         * Widens the int code to long; the value is unchanged.
         */
        public long getEstCode() {
            return estCode;
        }

        /**
         * Maps the type code to a label, for example 109 or 125 to "polyclinic" and 127 to
         * "central bank"; any unlisted code gives "".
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

                case 127:
                    return "central bank";

                default: return "";
            }
        }

        public String getEstName() {
            return estName!=null && !TextUtils.isEmpty(estName)?estName:"";
        }

        public String getEstNameAr() {
            // Falls back to the raw estName, which may itself be null.
            return estNameAr!=null && !TextUtils.isEmpty(estNameAr)?estNameAr:estName;
        }
    }
}
