/*
 * Holds everything the home call returns in one object tree. The holder's Result bundles the Home
 * sections, the system app versions and the chat details. Home in turn carries demographics,
 * vitals, appointments, chats, referrals, institutes, hajj codes, defaulters, visit feedbacks,
 * menus, dependents and three Y/N flags. Gson fills every field from the key in its annotation,
 * and the only setter is VisitFeedback's encounter id. Primitive fields read as zero when their
 * key is missing, while objects and lists read as null.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the PHR home response: a status code plus a Result holding the home sections,
 * the system app versions and, for a patient session, the chat details. Every list stays null
 * when the response omits it.
 */
public class ApiHomeHolder implements Serializable {

    /**
     * Primitive, so a response without "code" reads as 0, which callers cannot tell apart from a 0
     * that was sent.
     */
    @SerializedName("code")
    private int code;

    /**
     * Named mResult in Java but mapped from "result". The getter keeps the m prefix as getmResult.
     */
    @SerializedName("result")
    private Result mResult;

    public int getCode() {
        return code;
    }

    /**
     * Returns null when the response has no "result", so callers check it before reaching any
     * section.
     */
    public Result getmResult() {
        return mResult;
    }

    /**
     * The home payload with the app versions used for the update check and the chat that a
     * patient session opens directly.
     */
    public static class Result implements Serializable {

        /**
         * The whole home payload sits under "home". A response without it leaves getmHome null,
         * and every Home field with it.
         */
        @SerializedName("home")
        private Home mHome;

        /**
         * A list with one entry per app id, so a reader must find the entry matching its own id
         * before comparing versions.
         */
        @SerializedName("systemAppsVersion")
        private ArrayList<SystemAppVersion> systemAppsVersion;

        /**
         * Typed as the friend-list entry class from the chat list model, so the chat entry here
         * has the same shape as one in that list.
         */
        @SerializedName("chatDetails")
        private ApiFriendChatListHolder.Result.ApiFriendListInfo chatDetails;

        public Home getmHome() {
            return mHome;
        }

        public ArrayList<SystemAppVersion> getSystemAppsVersion() {
            return systemAppsVersion;
        }

        public ApiFriendChatListHolder.Result.ApiFriendListInfo getChatDetails() {
            return chatDetails;
        }
    }

    /**
     * The sections of the home screen. The three flags are "Y" or "N" strings.
     */
    public static class Home implements Serializable {

        /**
         * A single object, not a list: the signed-in person's details.
         */
        @SerializedName("demographics")
        private ApiDemographics mDemographics;

        /**
         * Several list types reuse models from other holders, such as the appointment and
         * dependent lists, so those JSON shapes must match here too.
         */
        @SerializedName("recentVitals")
        private ArrayList<ApiRecentVitals> mRecentVitals;

        @SerializedName("appointments")
        private ArrayList<ApiAppointmentsListHolder.Appointments> mAppointments;

        @SerializedName("chatMessages")
        private ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo> mChatMessages;

        /**
         * Field and key names differ here: "referrals" fills referralsArrayList, and "institutes"
         * fills a list of Patients.
         */
        @SerializedName("referrals")
        private ArrayList<Referrals> referralsArrayList;

        @SerializedName("institutes")
        private ArrayList<Patients> institutesArrayList;

        @SerializedName("hajj")
        private ArrayList<ApiHajj> mHajj;

        @SerializedName("defaulters")
        private ArrayList<ApiDefaulter> mDefaulters;

        @SerializedName("visitFeedbacks")
        private ArrayList<VisitFeedback> visitFeedbacks;

        @SerializedName("mainMenus")
        private ArrayList<SideMenuItem> mMainMenus;

        /**
         * Dependents reuse the dependents-list model, so a dependent's civil id arrives as text
         * while the person's own civil id below is a long.
         */
        @SerializedName("dependents")
        private ArrayList<ApiDependentsHolder.Dependent> mDependents;

        /**
         * Null when the key is missing, so a check written as "Y".equals(flag) treats a missing
         * flag as off.
         */
        @SerializedName("clinicalNotesEnableYN")
        private String clinicalNotesEnableYN;

        @SerializedName("chatEnableYN")
        private String chatEnableYN;

        @SerializedName("appointmentEnableYN")
        private String appointmentEnableYN;

        public ApiDemographics getmDemographics() {
            return mDemographics;
        }

        public ArrayList<ApiRecentVitals> getmRecentVitals() {
            return mRecentVitals;
        }

        public ArrayList<ApiAppointmentsListHolder.Appointments> getmAppointments() {
            return mAppointments;
        }

        public ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo> getmChatMessages() {
            return mChatMessages;
        }

        public ArrayList<Referrals> getReferralsArrayList() {
            return referralsArrayList;
        }

        public ArrayList<Patients> getInstitutesArrayList() {
            return institutesArrayList;
        }

        public ArrayList<ApiHajj> getmHajj() {
            return mHajj;
        }

        public ArrayList<ApiDefaulter> getmDefaulters() {
            return mDefaulters;
        }

        public ArrayList<VisitFeedback> getVisitFeedbacks() {
            return visitFeedbacks;
        }

        public ArrayList<SideMenuItem> getmMainMenus() {
            return mMainMenus;
        }

        public ArrayList<ApiDependentsHolder.Dependent> getmDependents() {
            return mDependents;
        }

        public String getClinicalNotesEnableYN() {
            return clinicalNotesEnableYN;
        }

        public String getChatEnableYN() {
            return chatEnableYN;
        }

        public String getAppointmentEnableYN() {
            return appointmentEnableYN;
        }
    }

    /**
     * The signed-in person. age is text such as "40Y 8M" and birthDown a yyyy-MM-dd date; each
     * name part has an Nls partner in the second language.
     */
    public static class ApiDemographics implements Serializable {

        /**
         * A long, unlike the String civil id in the dependent and recent-search models. A number
         * or numeric string parses, other text makes Gson's parse fail, and a missing key gives 0.
         */
        @SerializedName("civilId")
        private long civilId;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("firstNameNls")
        private String firstNameNls;

        @SerializedName("secondName")
        private String secondName;

        @SerializedName("secondNameNls")
        private String secondNameNls;

        @SerializedName("thirdName")
        private String thirdName;

        @SerializedName("thirdNameNls")
        private String thirdNameNls;

        @SerializedName("fourthName")
        private String fourthName;

        @SerializedName("fourthNameNls")
        private String fourthNameNls;

        /**
         * Each of the six name parts is null when absent from the response, so joining them into a
         * full name needs null checks.
         */
        @SerializedName("fifthName")
        private String fifthName;

        @SerializedName("fifthNameNls")
        private String fifthNameNls;

        @SerializedName("sixthName")
        private String sixthName;

        @SerializedName("sixthNameNls")
        private String sixthNameNls;

        @SerializedName("gender")
        private String gender;

        /**
         * Text rather than a number, so a value like "40Y 8M" cannot be compared or sorted without
         * parsing.
         */
        @SerializedName("age")
        private String age;

        @SerializedName("birthDown")
        private String birthDown;

        @SerializedName("bloodGroup")
        private String bloodGroup;

        /**
         * Text, so a leading zero or plus sign survives.
         */
        @SerializedName("mobile")
        private String mobile;

        @SerializedName("nationality")
        private String nationality;

        @SerializedName("nationalityNls")
        private String nationalityNls;

        public long getCivilId() {
            return civilId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getFirstNameNls() {
            return firstNameNls;
        }

        public String getSecondName() {
            return secondName;
        }

        public String getSecondNameNls() {
            return secondNameNls;
        }

        public String getThirdName() {
            return thirdName;
        }

        public String getThirdNameNls() {
            return thirdNameNls;
        }

        public String getFourthName() {
            return fourthName;
        }

        public String getFourthNameNls() {
            return fourthNameNls;
        }

        public String getFifthName() {
            return fifthName;
        }

        public String getFifthNameNls() {
            return fifthNameNls;
        }

        public String getSixthName() {
            return sixthName;
        }

        public String getSixthNameNls() {
            return sixthNameNls;
        }

        public String getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getBirthDown() {
            return birthDown;
        }

        public String getBloodGroup() {
            return bloodGroup;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNationality() {
            return nationality;
        }

        public String getNationalityNls() {
            return nationalityNls;
        }
    }

    /**
     * One recent vital sign. showVitalPageYn is "Y" when the body measurements page lists it.
     */
    public static class ApiRecentVitals implements Serializable {

        /**
         * name pairs with vitalNameNls, not nameNls, unlike the other Nls pairs in this file.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("vitalNameNls")
        private String vitalNameNls;

        /**
         * The value and its unit are separate text fields, so a screen joins them for display. The
         * unit has a second-language partner, but the value does not.
         */
        @SerializedName("value")
        private String value;

        @SerializedName("unit")
        private String unit;

        @SerializedName("unitNls")
        private String unitNls;

        /**
         * Kept as text and not parsed here.
         */
        @SerializedName("vitalDate")
        private String vitalDate;

        /**
         * Null when the key is missing, which a check written as "Y".equals(...) treats as not
         * shown.
         */
        @SerializedName("showVitalPageYn")
        private String showVitalPageYn;

        public String getName() {
            return name;
        }

        public String getVitalNameNls() {
            return vitalNameNls;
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

        public String getVitalDate() {
            return vitalDate;
        }

        public String getShowVitalPageYn() {
            return showVitalPageYn;
        }
    }

    /**
     * One referral from one institute to another.
     */
    public static class Referrals implements Serializable {

        /**
         * Every referral field is text, the send date included, and a missing key leaves that
         * field null.
         */
        @SerializedName("referralBy")
        private String referralBy;

        @SerializedName("reasonForReferral")
        private String reasonForReferral;

        @SerializedName("description")
        private String description;

        /**
         * Two institute names, refInstitute and refToInstitute, each with an Nls partner.
         */
        @SerializedName("refInstitute")
        private String refInstitute;

        @SerializedName("refInstituteNls")
        private String refInstituteNls;

        @SerializedName("refToInstitute")
        private String refToInstitute;

        @SerializedName("refToInstituteNls")
        private String refToInstituteNls;

        @SerializedName("sendDate")
        private String sendDate;

        public String getReferralBy() {
            return referralBy;
        }

        public String getReasonForReferral() {
            return reasonForReferral;
        }

        public String getDescription() {
            return description;
        }

        public String getRefInstitute() {
            return refInstitute;
        }

        public String getRefInstituteNls() {
            return refInstituteNls;
        }

        public String getRefToInstitute() {
            return refToInstitute;
        }

        public String getRefToInstituteNls() {
            return refToInstituteNls;
        }

        public String getSendDate() {
            return sendDate;
        }
    }

    /**
     * The person's patient record at one linked institute.
     */
    public static class Patients implements Serializable {

        @SerializedName("estCode")
        private String estCode;

        @SerializedName("estName")
        private String estName;

        @SerializedName("estNameNls")
        private String estNameNls;

        /**
         * Text, so an id with leading zeros keeps them. isEmpty below reads only this field.
         */
        @SerializedName("estPatientId")
        private String estPatientId;

        public String getEstCode() {
            return estCode;
        }

        public String getEstName() {
            return estName;
        }

        public String getEstNameNls() {
            return estNameNls;
        }

        public String getEstPatientId() {
            return estPatientId;
        }

        /**
         * True for an entry without a patient id, which the list shows as its no-patients row.
         */
        public boolean isEmpty() {
            // Example: null or "" gives true, but " " gives false, since the id is not trimmed.
            return estPatientId == null || estPatientId.isEmpty();
        }
    }

    /**
     * One hajj QR code; qrData is a Base64 image and showHomePageYn is "Y" when the home page
     * shows it.
     */
    public static class ApiHajj implements Serializable {

        /**
         * Turning this Base64 text into an image is left to the caller, and a missing key leaves
         * it null.
         */
        @SerializedName("qrData")
        private String qrData;

        @SerializedName("showHomePageYn")
        private String showHomePageYn;

        public String getQrData() {
            return qrData;
        }

        public String getShowHomePageYn() {
            return showHomePageYn;
        }
    }

    /**
     * A missed appointment awaiting its feedback. reservationId is 0 when the response has none.
     */
    public static class ApiDefaulter implements Serializable {

        @SerializedName("reservationId")
        private long reservationId;

        public long getReservationId() {
            return reservationId;
        }
    }

    /**
     * A visit awaiting feedback. Inner, not static: the Kotlin feedback screen builds one through
     * a holder instance and sets only its encounter id.
     */
    public class VisitFeedback implements Serializable {

        /**
         * The only model here with a setter. Constructing one in code takes holder.new
         * VisitFeedback(), and serializing it also writes the enclosing holder it references.
         */
        @SerializedName("encounterId")
        private String encounterId;

        @SerializedName("estName")
        private String estName;

        @SerializedName("estNameNls")
        private String estNameNls;

        /**
         * Kept as text and not parsed here.
         */
        @SerializedName("periodStart")
        private String periodStart;

        public String getEncounterId() {
            return encounterId;
        }

        /**
         * Overwrites any id Gson filled in; no other field of this class can be changed after
         * parsing.
         */
        public void setEncounterId(String encounterId) {
            this.encounterId = encounterId;
        }

        public String getEstName() {
            return estName;
        }

        public String getEstNameNls() {
            return estNameNls;
        }

        public String getPeriodStart() {
            return periodStart;
        }
    }

    /**
     * The current version of one app id, compared with the installed version for the update
     * check.
     */
    public static class SystemAppVersion implements Serializable {

        /**
         * Primitive, so an entry without "appId" reads as 0.
         */
        @SerializedName("appId")
        private int appId;

        /**
         * Held as a float, so "2.50" and "2.5" give the same value, and a plain numeric comparison
         * with the installed version decides the check.
         */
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
