/*
 * Holds one saved organ donation as Gson parses it. The holder wraps an OrganDonationJson with the
 * organ choices, contact details, family member, two witnesses and an OrganFile. All three classes
 * implement Serializable, which Java serialization of the holder needs: any field whose type is
 * not serializable makes it throw NotSerializableException. No setters exist, so the form is
 * read-only after parsing.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the saved organ donation of a civil id: a status code plus the donation form,
 * null when "result" is absent. The holder is handed between the donation screens as it is.
 */
public class ApiOrganDonationHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private OrganDonationJson result;

    public int getCode() {
        return code;
    }

    public OrganDonationJson getResult() {
        return result;
    }

    /**
     * The saved donation form. The ...Yn fields are "Y" or "N"; afterDeathYn may also be "D".
     * relationCode and relationContactNo are 0 when unset.
     */
    public static class OrganDonationJson implements Serializable {

        /**
         * Each Yn value stays the raw string. Nothing here maps it to a boolean, so an absent key
         * gives null, not "N".
         */
        @SerializedName("afterDeathYn")
        private String afterDeathYn;

        @SerializedName("kidneysYn")
        private String kidneysYn;

        @SerializedName("liverYn")
        private String liverYn;

        @SerializedName("heartYn")
        private String heartYn;

        @SerializedName("lungsYn")
        private String lungsYn;

        @SerializedName("pancreasYn")
        private String pancreasYn;

        @SerializedName("corneasYn")
        private String corneasYn;

        @SerializedName("mobileNo")
        private String mobileNo;

        @SerializedName("email")
        private String email;

        @SerializedName("familyMemberName")
        private String familyMemberName;

        /**
         * An absent key also gives 0, so 0 does not tell an unset relation apart from one that was
         * not sent.
         */
        @SerializedName("relationCode")
        private int relationCode;

        @SerializedName("otherRelationDesc")
        private String otherRelationDesc;

        /**
         * Because this is a long, it holds digits only. A JSON string that is not a number makes
         * Gson throw while parsing, and leading zeros are lost.
         */
        @SerializedName("relationContactNo")
        private long relationContactNo;

        /**
         * The Java name follows the JSON key's spelling. Renaming the field is harmless, but the
         * annotation string must match the key exactly.
         */
        @SerializedName("realtiveCivilId")
        private String realtiveCivilId;

        /**
         * SerializedName maps the underscored witness keys to camel-case fields, so only the
         * annotation strings affect parsing.
         */
        @SerializedName("witness1_civilId")
        private String firstWitnessCivilID;

        @SerializedName("witness1_name")
        private String firstWitnessName;

        @SerializedName("witness2_civilId")
        private String secondWitnessCivilID;

        @SerializedName("witness2_name")
        private String secondWitnessName;

        /**
         * Null when no file was sent. When present, the whole Base64 text travels with the holder
         * whenever it is serialized.
         */
        @SerializedName("organFile")
        private OrganFile organFile;

        public String getAfterDeathYn() {
            return afterDeathYn;
        }

        public String getKidneysYn() {
            return kidneysYn;
        }

        public String getLiverYn() {
            return liverYn;
        }

        public String getHeartYn() {
            return heartYn;
        }

        public String getLungsYn() {
            return lungsYn;
        }

        public String getPancreasYn() {
            return pancreasYn;
        }

        public String getCorneasYn() {
            return corneasYn;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getEmail() {
            return email;
        }

        public String getFamilyMemberName() {
            return familyMemberName;
        }

        public int getRelationCode() {
            return relationCode;
        }

        public String getOtherRelationDesc() {
            return otherRelationDesc;
        }

        public long getRelationContactNo() {
            return relationContactNo;
        }

        public String getRealtiveCivilId() {
            return realtiveCivilId;
        }

        public String getFirstWitnessCivilID() {
            return firstWitnessCivilID;
        }

        public String getFirstWitnessName() {
            return firstWitnessName;
        }

        public String getSecondWitnessCivilID() {
            return secondWitnessCivilID;
        }

        public String getSecondWitnessName() {
            return secondWitnessName;
        }

        public OrganFile getOrganFile() {
            return organFile;
        }
    }

    /**
     * The signed donation document; sourceString is the PDF as Base64.
     */
    public static class OrganFile implements Serializable {

        /**
         * Kept encoded; turning it into PDF bytes is left to the caller.
         */
        @SerializedName("sourceString")
        private String sourceString;

        public String getSourceString() {
            return sourceString;
        }
    }
}
