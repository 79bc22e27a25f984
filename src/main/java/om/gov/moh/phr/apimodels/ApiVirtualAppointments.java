/*
 * Gson model for the virtual appointment list response: a status code wrapping a Result that holds
 * VirtualAppointments entries. Each entry's getters replace missing strings with empty text or
 * fixed defaults, so screens can call them without null checks. Display helpers derive a
 * background colour, a status text and a status icon, all as resource ids, from the visit-created
 * and encounter flags plus isSameDay. isSameDay compares today with the appointmentDate string.
 * The time helpers work instead from appTimeStamp in epoch milliseconds, so the day checks and the
 * shown time come from different fields.
 */
package om.gov.moh.phr.apimodels;

import resources.ColorResources;
import resources.DrawableResources;
import resources.TextResources;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ApiVirtualAppointments {

    @SerializedName("code")
    private int code;

    /**
     * Null when the response has no "result" key, so callers of getmResult and of the list beneath
     * it must check for null.
     */
    @SerializedName("result")
    private ApiVirtualAppointments.Result mResult;

    public int getCode() {
        return code;
    }

    public ApiVirtualAppointments.Result getmResult() {
        return mResult;
    }

    public class Result {

        @SerializedName("appointmentList")
        private ArrayList<VirtualAppointments> virtualAppointmentsList;

        public ArrayList<VirtualAppointments> getVirtualAppointmentsList() {
            return virtualAppointmentsList;
        }

    }

    /**
     * One appointment row; Gson fills the annotated fields by their JSON keys, and the getters
     * supply the defaults.
     */
    public class VirtualAppointments {
        private int mVirtualAppointmentType = 1;

        /**
         * Builds a Date from appTimeStamp in milliseconds; a missing timestamp stays 0 and gives
         * the epoch, not null.
         */
        public Date getAppDate() {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(appTimeStamp);
            return calendar.getTime();
        }

        /**
         * compares appDate with yyyy-mm-dd 14:30
         *
         * @return true if appDate is after yyyy-mm-dd 14:30
         */
        public boolean isDateOver() {
            // Compares the appointment with 14:30 on its own calendar day, keeping its seconds and
            // milliseconds, then cuts the gap to whole hours toward zero, so the result is true
            // only when the appointment is at least one hour past 14:30. Example: 16:10 is 100
            // minutes, 1 hour, true; 15:00 is 30 minutes, 0 hours, false; 09:00 is negative,
            // false.
            Date appDate = getAppDate();
            if (appDate != null) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(getAppDate().getTime());
                calendar.set(Calendar.HOUR_OF_DAY, 14);
                calendar.set(Calendar.MINUTE, 30);
                Date date = calendar.getTime();
                try {
                    long diffHours = ((getAppDate().getTime() - date.getTime()) / 1000) / 60 / 60;
                    if (diffHours > 0) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        public String getAppId() {
            return appId != null ? appId : "";
        }

        public long getAppTimeStamp() {
            return appTimeStamp;
        }

        public String getAppTimeStampString() {
            String dateString = "";
            // A zero timestamp returns an empty string instead of formatting the epoch.
            if (appTimeStamp != 0) {
                Date date = new Date(appTimeStamp);
                DateFormat dateFormat = null;
                // On the same day only the time is shown, such as "02:05 PM"; otherwise day and
                // month, year and time go on three lines split by newline characters.
                if (isSameDay()) {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    dateFormat = new SimpleDateFormat("dd MMM\nyyyy\n hh:mm a", Locale.getDefault());
                }
                dateString = dateFormat.format(date);
            }
            return dateString;
        }

        public String getAppointmentDate() {
            return appointmentDate != null ? appointmentDate : "";
        }

        public int getBackgroundView() {
            // getVisitCreatedYn turns null or empty into "N", so a missing flag takes the
            // not-created branch; any value other than y or n, in either case, gets the default
            // background.
            switch (this.getVisitCreatedYn().toLowerCase()) {
                case "y":
                    return ColorResources.visitCreatedBackground;
                case "n":
                    return isSameDay() ? ColorResources.todayBackground : ColorResources.otherDayBackground;
                default:
                    return ColorResources.defaultBackground;
            }
        }

        public String getChatBlocked() {
            // A missing or empty flag counts as not blocked, "N".
            if (chatBlocked == null || TextUtils.isEmpty(chatBlocked)) {
                return "N";
            } else {
                return chatBlocked;
            }
        }

        public String getCivilId() {
            return civilId != null ? civilId : "";
        }

        public String getClinicEncounterYn() {
            // Same "N" default as getVisitCreatedYn.
            if (clinicEncounterYn == null || TextUtils.isEmpty(clinicEncounterYn)) {
                return "N";
            } else {
                return clinicEncounterYn;
            }
        }

        public int getClinicId() {
            return clinicId;
        }

        public String getClinicName() {
            return clinicName != null ? clinicName : "";
        }

        public String getClinicNameNls() {
            // Falls back to the plain clinic name, which is itself empty when missing.
            if (clinicNameNls == null || TextUtils.isEmpty(clinicNameNls)) {
                return getClinicName();
            } else {
                return clinicNameNls;
            }
        }

        public String getConsultantId() {
            // Concatenation turns the long into decimal text; a missing consultant id reads as
            // "0". The field is mapped from the JSON key "consultanId".
            return "" + consultantId;
        }

        public Long getDateDiffFromNow() {
            // Whole hours from now until the appointment, cut toward zero: 90 minutes ahead gives
            // 1, 90 minutes past gives -1, and anything within an hour either way gives 0.
            Long diffHours = null;
            Date appDate = getAppDate();
            if (appDate != null) {
                diffHours = 0L;
                try {
                    diffHours = ((getAppDate().getTime() - new Date().getTime()) / 1000) / 60 / 60;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return diffHours;
        }

        public String getDeptName() {
            return deptName != null ? deptName : "";
        }

        public String getDeptNameNls() {
            // Unlike the clinic and full names, the localized department and division names do not
            // fall back to the plain ones.
            return deptNameNls != null ? deptNameNls : "";
        }

        public int getDivCode() {
            return divCode;
        }

        public String getDivName() {
            return divName != null ? divName : "";
        }

        public String getDivNameNls() {
            return divNameNls != null ? divNameNls : "";
        }

        public String getFullname() {
            return fullname != null ? fullname : "";
        }

        public String getFullnameNls() {
            // The trim makes a whitespace-only localized name fall back to the plain full name;
            // the clinic name check has no trim.
            if (fullnameNls == null || TextUtils.isEmpty(fullnameNls.trim())) {
                return getFullname();
            } else {
                return fullnameNls;
            }
        }

        public String getGender() {
            if (gender == null || TextUtils.isEmpty(gender)) {
                // A missing or empty gender defaults to "M".
                return "M";
            } else {
                return gender;
            }
        }

        public String getMessageId() {
            return messageId;
        }

        public long getMobileNo() {
            return mobileNo;
        }

        public int getNoOfDays() {
            return noOfDays;
        }

        public long getPatientId() {
            return patientId;
        }

        public long getRunId() {
            return runId;
        }

        public int getStatus() {
            // Returns a text resource id based only on the visit-created flag, compared
            // case-insensitively, with a missing flag counted as not created.
            return "y".equalsIgnoreCase(getVisitCreatedYn()) ? TextResources.visitCreatedStatus : TextResources.visitNotCreatedStatus;
        }

        public int getStatusDrawable() {
            // The encounter flag takes priority; only without it does the icon depend on whether
            // the appointment is today.
            if (getClinicEncounterYn().equalsIgnoreCase("y")) {
                return DrawableResources.encounteredStatusIcon;
            } else {
                if (isSameDay()) {
                    return DrawableResources.todayStatusIcon;
                } else {
                    return DrawableResources.otherDayStatusIcon;
                }
            }
        }

        public String getTimeBlock() {
            return timeBlock != null ? timeBlock : "";
        }

        public String getVisitCreatedYn() {
            if (VisitCreatedYn == null || TextUtils.isEmpty(VisitCreatedYn)) {
                return "N";
            } else {
                return VisitCreatedYn;
            }
        }

        public long getVisitId() {
            return visitId;
        }

        public int getmVirtualAppointmentType() {
            return mVirtualAppointmentType;
        }

        public void setClinicEncounterYn(String clinicEncounterYn) {
            this.clinicEncounterYn = clinicEncounterYn;
        }

        /**
         * only true if today's date is same as the appointment date
         */
        public boolean isSameDay() {
            // Formats today on the device clock and default time zone as a two-digit day, an
            // English three-letter month and a four-digit year, then needs an exact string match
            // with appointmentDate; any other format, or a missing date read as an empty string,
            // gives false.
            Date date = new Date();
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(date).equals(getAppointmentDate());
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVisitCreatedYn(String visitCreatedYn) {
            VisitCreatedYn = visitCreatedYn;
        }

        public void setmVirtualAppointmentType(int mVirtualAppointmentType) {
            this.mVirtualAppointmentType = mVirtualAppointmentType;
        }

        @SerializedName("appId")
        private String appId;

        @SerializedName("clinicName")
        private String clinicName;

        @SerializedName("clinicNameNls")
        private String clinicNameNls;

        @SerializedName("deptName")
        private String deptName;

        @SerializedName("deptNameNls")
        private String deptNameNls;

        @SerializedName("divName")
        private String divName;

        @SerializedName("divNameNls")
        private String divNameNls;

        @SerializedName("fullname")
        private String fullname;

        @SerializedName("fullnameNls")
        private String fullnameNls;

        @SerializedName("timeBlock")
        private String timeBlock;

        @SerializedName("civilId")
        private String civilId;

        @SerializedName("gender")
        private String gender;

        @SerializedName("clinicId")
        private int clinicId;

        @SerializedName("mobileNo")
        private long mobileNo;

        @SerializedName("patientId")
        private long patientId;

        @SerializedName("consultanId")
        private long consultantId;

        @SerializedName("runId")
        private long runId;

        @SerializedName("visitId")
        private long visitId;

        @SerializedName("noOfDays")
        private int noOfDays;

        @SerializedName("messageId")
        private String messageId;

        /**
         * Text date read by isSameDay; it matches only in that dd-MMM-yyyy English form.
         */
        @SerializedName("appointmentDate")
        private String appointmentDate;

        @SerializedName("VisitCreatedYn")
        private String VisitCreatedYn;

        @SerializedName("clinicEncounterYn")
        private String clinicEncounterYn;

        @SerializedName("chatBlocked")
        private String chatBlocked;

        @SerializedName("divCode")
        private int divCode;

        /**
         * Epoch milliseconds read by getAppDate, isDateOver, getDateDiffFromNow and
         * getAppTimeStampString.
         */
        @SerializedName("appTimeStamp")
        private long appTimeStamp;

        private String status;
    }


}
