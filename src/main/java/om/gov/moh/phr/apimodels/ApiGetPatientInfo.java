/*
 * Decodes a single patient profile from the "result" object. Getters supply fallbacks for missing
 * values: "" for most text, "Y" for the chat-blocked flag, and the plain name for a missing
 * localised name; age gains a "Y" suffix. Numeric fields are primitives, so absent keys read as 0
 * rather than null.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiGetPatientInfo implements Serializable {

    @SerializedName("result")
    private Patient result;

    public Patient getResult() {
        return result;
    }

    public class Patient implements Serializable{

        @SerializedName("age")
        private String age;

        @SerializedName("chatBlocked")
        private String chatBlocked;

        @SerializedName("civilId")
        private String civilId;

        /**
         * Kept as the raw number from the response; no conversion is applied here.
         */
        @SerializedName("dob")
        private long dob;

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("fullNameNls")
        private String fullNameNls;

        @SerializedName("gender")
        private String gender;

        @SerializedName("genderfull")
        private String genderfull;

        @SerializedName("image")
        private String image;

        @SerializedName("maritalStatus")
        private String maritalStatus;

        @SerializedName("messageId")
        private long messageId;

        @SerializedName("nationalityDesc")
        private String nationalityDesc;

        @SerializedName("newAge")
        private String newAge;

        @SerializedName("perscode")
        private long perscode;

        @SerializedName("personId")
        private String personId;

        /**
         * Appends "Y" to the decoded text, so "34" becomes "34Y"; null gives "" with no suffix.
         */
        public String getAge() {
            if(age==null){
                return "";
            }
            return age+"Y";
        }

        public String getChatBlocked() {
            // Null or empty yields "Y", so a missing flag reads as blocked.
            return chatBlocked!=null && !TextUtils.isEmpty(chatBlocked)?chatBlocked:"Y";
        }

        public String getCivilId() {
            return civilId==null?"":civilId;
        }

        public long getDob() {
            return dob;
        }

        public String getFullName() {
            return fullName==null?"":fullName;
        }

        public String getFullNameNls() {
            // Does not trim, so a whitespace-only localised name is returned as is; null or empty
            // falls back to the raw fullName, which may be null.
            if(fullNameNls==null || fullNameNls.isEmpty()){
                return fullName;
            }
            return fullNameNls;
        }

        public String getGender() {
            return gender==null?"":gender;
        }

        public String getGenderfull() {
            return genderfull;
        }

        public String getImage() {
            return image;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }

        /**
         * Boxes the primitive field, so the result is never null; an absent key yields 0.
         */
        public Long getMessageId() {
            return messageId;
        }

        public String getNationalityDesc() {
            return nationalityDesc==null?"":nationalityDesc;
        }

        public String getNewAge() {
            return newAge;
        }

        public long getPerscode() {
            return perscode;
        }

        public String getPersonId() {
            return personId;
        }
    }
}
