/*
 * Holds the user profile returned under the result key, deserialized by Gson. UserInfo keeps
 * English and Arabic name parts, birth date, age, nationality and marital status. Every String
 * getter returns an empty string instead of null, so callers can display or join the values
 * without null checks.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiUserInfo implements Serializable {

    @SerializedName("result")
    private UserInfo result;

    /**
     * Null when the response had no result key.
     */
    public UserInfo getResult() {
        return result;
    }

    public class UserInfo implements Serializable {

        @SerializedName("civilId")
        private String civilID;
        @SerializedName("firstNameEn")
        private String firstName;
        @SerializedName("firstNameAr")
        private String firstNameAr;
        @SerializedName("secondNameEn")
        private String secondName;
        @SerializedName("secondNameAr")
        private String secondNameAr;
        @SerializedName("thirdNameEn")
        private String thirdName;
        @SerializedName("thirdNameAr")
        private String thirdNameAr;
        /**
         * The JSON keys sixthNameEn and sixthNameAr are stored in the fields tribe and tribeAr,
         * which are read through getTribe and getTribeAr.
         */
        @SerializedName("sixthNameEn")
        private String tribe;
        @SerializedName("sixthNameAr")
        private String tribeAr;
        @SerializedName("dateOfBirth")
        private String dateOfBirth;
        /**
         * A primitive int, so a missing age key leaves 0, which cannot be told apart from an age
         * of zero.
         */
        @SerializedName("age")
        private int age;
        @SerializedName("nationality")
        private String nationality;
        @SerializedName("maritalStatus")
        private String maritalStatus;

        public int getAge() {
            return age;
        }

        /**
         * Only null is replaced; an empty civilId from the response is returned unchanged.
         */
        public String getCivilID() {
            return civilID == null?"":civilID;
        }

        public String getDateOfBirth() {
            return dateOfBirth == null?"":dateOfBirth;
        }

        public String getFirstName() {
            return firstName == null?"":firstName;
        }

        public String getFirstNameAr() {
            return firstNameAr == null?"":firstNameAr;
        }

        public String getMaritalStatus() {
            return maritalStatus == null?"":maritalStatus;
        }

        public String getNationality() {
            return nationality == null?"":nationality;
        }

        public String getSecondName() {
            return secondName == null?"":secondName;
        }

        public String getSecondNameAr() {
            return secondNameAr == null?"":secondNameAr;
        }

        public String getThirdName() {
            return thirdName == null?"":thirdName;
        }

        public String getThirdNameAr() {
            return thirdNameAr == null?"":thirdNameAr;
        }

        public String getTribe() {
            return tribe == null?"":tribe;
        }

        public String getTribeAr() {
            return tribeAr == null?"":tribeAr;
        }

    }
}
