/*
 * Holds the patients returned for a clinician's recent searches, one Result per patient. Gson
 * fills each Result's fields from the same-named JSON keys, and plain getters expose them. The
 * civil id stays text here, and any missing key leaves its field null.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a clinician's recent patient searches (demographics/v2/getRecentSearch): the
 * patients under "result".
 */
public class ApiGetRecentSearch implements Serializable {

    /**
     * Primitive, so a missing "code" reads as 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    /**
     * A non-static inner class: each instance keeps a reference to its enclosing holder, and Java
     * serialization writes that holder along with it.
     */
    public class Result implements Serializable {

        @SerializedName("civilId")
        private String civilId;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("secondName")
        private String secondName;

        @SerializedName("thirdName")
        private String thirdName;

        @SerializedName("fourthName")
        private String fourthName;

        @SerializedName("firstNameNls")
        private String firstNameNls;

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("fullNameNls")
        private String fullNameNls;

        @SerializedName("sex")
        private String sex;

        public String getCivilId() {
            return civilId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getSecondName() {
            return secondName;
        }

        public String getThirdName() {
            return thirdName;
        }

        public String getFourthName() {
            return fourthName;
        }

        public String getFirstNameNls() {
            return firstNameNls;
        }

        public String getFullName() {
            return fullName;
        }

        public String getFullNameNls() {
            return fullNameNls;
        }

        public String getSex() {
            return sex;
        }
    }
}
