/*
 * Maps a JSON response (holding a numeric code and a nested result) onto Java objects through
 * Gson's @SerializedName keys. The result carries a log id, a mobile number, a change-mobile
 * status flag and a list of per-app version entries. Gson fills the private fields and the getters
 * only read them.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiOTPHolder {


    @SerializedName("code")
    private int code;
    @SerializedName("result")
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public class Result implements Serializable {

        @SerializedName("logId")
        private String logId;
        @SerializedName("mobileNumber")
        private String mobileNumber;
        @SerializedName("changeMobileStatus")
        private String changeMobileStatus;

        /**
         * Falls back to "N" when the server sends the flag as null or an empty string, so callers
         * always get a non-null value.
         */
        public String getChangeMobileStatus() {
            if(changeMobileStatus!=null && !TextUtils.isEmpty(changeMobileStatus))
            return changeMobileStatus;
            else return "N";
        }

        public String getLogId() {
            return logId;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }
        @SerializedName("systemAppsVersion")
        private ArrayList<SystemAppVersion> systemAppsVersion;
        public ArrayList<SystemAppVersion> getSystemAppsVersion() {
            return systemAppsVersion;
        }
        public class SystemAppVersion implements Serializable{
            @SerializedName("appId")
            private int appId;
            @SerializedName("currentVersion")
            private float currentVersion;
            public int getAppId() {
                return appId;
            }
            public float getCurrentVersion() {
                return currentVersion;
            }
        }
    }

}
