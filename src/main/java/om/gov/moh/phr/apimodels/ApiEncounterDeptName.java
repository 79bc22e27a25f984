/*
 * Wraps a department-name lookup response: a status code plus a result holding the department name
 * and its localised variant, where the localised getter falls back to the default name.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiEncounterDeptName implements Serializable {

    @SerializedName("result")
    private DepartmentData mResult;

    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }


    public DepartmentData getmResult() {
        return mResult;
    }

    public class DepartmentData implements Serializable {
        @SerializedName("deptName")
        private String deptName;

        @SerializedName("deptNameNls")
        private String deptNameNls;

        public String getDeptName() {
            return (deptName == null) ? "" : deptName;
        }

        /**
         * Falls back to getDeptName, so a missing localised name yields the default name, or ""
         * when both are absent.
         */
        public String getDeptNameNls() {
            if (deptNameNls == null || TextUtils.isEmpty(deptNameNls))
                return getDeptName();

            return deptNameNls;
        }
    }
}
