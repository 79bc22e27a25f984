package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of vital sign readings.
 */
public class ApiVitalPivotV2 implements Serializable {

    /**
     * One reading of a vital sign: its date, value and unit ("degrees C" ...), unitNls the unit in
     * the second language.
     */
    public static class VitalRecord implements Serializable {

        @SerializedName("vitalDate")
        private String vitalDate;

        @SerializedName("value")
        private String value;

        @SerializedName("unit")
        private String unit;

        @SerializedName("unitNls")
        private String unitNls;

        public String getVitalDate() {
            return vitalDate;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitNls() {
            return unitNls;
        }
    }
}
