/*
 * Holds a JSON response of scheduled patients, mapped by Gson through the @SerializedName keys,
 * and lets it travel between Android components as a Parcelable. The outer object carries version,
 * code and message plus a list of Result rows, one per patient schedule. Parceling is positional:
 * writeToParcel writes values in a fixed order, and the Parcel constructors, reached through each
 * CREATOR, read them back in that same order. The outer list hands each row to Result's own write
 * and read. Any field added to either class must be written and read at the same position, or
 * every later value lands in the wrong field.
 */
package om.gov.moh.phr.apimodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiTBScheduledPatientsList implements Parcelable
{
    public ApiTBScheduledPatientsList() {}

    /**
     * Rebuilds the object from a parcel written by writeToParcel, reading version, code and
     * message in that order and then filling a fresh list. readList needs Result's class loader to
     * find Result.CREATOR for each element. After this constructor result is a non-null list,
     * empty when zero rows were written.
     */
    protected ApiTBScheduledPatientsList(Parcel in) {
        version = (String) in.readValue(String.class.getClassLoader());
        code = (Integer) in.readValue(Integer.class.getClassLoader());
        message = (String) in.readValue(String.class.getClassLoader());
        result = new ArrayList<>();
        in.readList(result, Result.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to unparcel one object and newArray to size arrays of them;
     * both only defer to the protected constructor or a plain array allocation.
     */
    public static final Creator<ApiTBScheduledPatientsList> CREATOR = new Creator<ApiTBScheduledPatientsList>() {
        @Override
        public ApiTBScheduledPatientsList createFromParcel(Parcel in) {
            return new ApiTBScheduledPatientsList(in);
        }

        @Override
        public ApiTBScheduledPatientsList[] newArray(int size) {
            return new ApiTBScheduledPatientsList[size];
        }
    };

    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null until Gson finds a result key or setResult is called, so callers of getResult
     * must handle null; only the Parcel constructor guarantees a list.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = null;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * writeValue tags each value with its type, so a null code or null strings survive the round
     * trip. writeList then writes each Result through Result.writeToParcel. The order version,
     * code, message, result must stay identical to the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(version);
        dest.writeValue(code);
        dest.writeValue(message);
        dest.writeList(result);
    }

    /**
     * One scheduled patient row. endDate, scheduleTime and startDate are kept as raw Long numbers,
     * while regDate, createdOn and modifiedOn stay strings as received.
     */
    public static class Result implements Parcelable
    {
        @SerializedName("civilId")
        @Expose
        private Integer civilId;
        @SerializedName("estCode")
        @Expose
        private Integer estCode;
        @SerializedName("regNo")
        @Expose
        private Integer regNo;
        @SerializedName("fullName")
        @Expose
        private String fullName;
        @SerializedName("fullNameNls")
        @Expose
        private String fullNameNls;
        @SerializedName("patientId")
        @Expose
        private String patientId;
        @SerializedName("regDate")
        @Expose
        private String regDate;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("scheduleStatus")
        @Expose
        private String scheduleStatus;
        @SerializedName("registerStatus")
        @Expose
        private String registerStatus;
        @SerializedName("endDate")
        @Expose
        private Long endDate;
        @SerializedName("scheduleTime")
        @Expose
        private Long scheduleTime;
        @SerializedName("startDate")
        @Expose
        private Long startDate;
        @SerializedName("sexCode")
        @Expose
        private String sexCode;
        @SerializedName("scheduleId")
        @Expose
        private String scheduleId;
        @SerializedName("createdBy")
        @Expose
        private String createdBy;
        @SerializedName("createdOn")
        @Expose
        private String createdOn;
        @SerializedName("modifiedBy")
        @Expose
        private String modifiedBy;
        @SerializedName("modifiedOn")
        @Expose
        private String modifiedOn;

        public Integer getCivilId() {
            return civilId;
        }

        public void setCivilId(Integer civilId) {
            this.civilId = civilId;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        public Long getEndDate() {
            return endDate;
        }

        public void setEndDate(Long endDate) {
            this.endDate = endDate;
        }

        public Integer getEstCode() {
            return estCode;
        }

        public void setEstCode(Integer estCode) {
            this.estCode = estCode;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getFullNameNls() {
            return fullNameNls;
        }

        public void setFullNameNls(String fullNameNls) {
            this.fullNameNls = fullNameNls;
        }

        public String getModifiedBy() {
            return modifiedBy;
        }

        public void setModifiedBy(String modifiedBy) {
            this.modifiedBy = modifiedBy;
        }

        public String getModifiedOn() {
            return modifiedOn;
        }

        public void setModifiedOn(String modifiedOn) {
            this.modifiedOn = modifiedOn;
        }

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public String getRegDate() {
            return regDate;
        }

        public void setRegDate(String regDate) {
            this.regDate = regDate;
        }

        public Integer getRegNo() {
            return regNo;
        }

        public void setRegNo(Integer regNo) {
            this.regNo = regNo;
        }

        public String getRegisterStatus() {
            return registerStatus;
        }

        public void setRegisterStatus(String registerStatus) {
            this.registerStatus = registerStatus;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getScheduleStatus() {
            return scheduleStatus;
        }

        public void setScheduleStatus(String scheduleStatus) {
            this.scheduleStatus = scheduleStatus;
        }

        public Long getScheduleTime() {
            return scheduleTime;
        }

        public void setScheduleTime(Long scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public String getSexCode() {
            return sexCode;
        }

        public void setSexCode(String sexCode) {
            this.sexCode = sexCode;
        }

        public Long getStartDate() {
            return startDate;
        }

        public void setStartDate(Long startDate) {
            this.startDate = startDate;
        }

        /**
         * Reads and writes the field filled from the JSON status key, which is separate from
         * scheduleStatus and registerStatus.
         */
        public String getStatusOld() {
            return status;
        }

        public void setStatusOld(String status) {
            this.status = status;
        }

        /**
         * Returns 0 because no file descriptors are written for a row.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        // The write order must match the read order in Result(Parcel)
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeValue(civilId);
            out.writeValue(estCode);
            out.writeValue(regNo);
            out.writeValue(fullName);
            out.writeValue(fullNameNls);
            out.writeValue(patientId);
            out.writeValue(regDate);
            out.writeValue(status);
            out.writeValue(scheduleStatus);
            out.writeValue(registerStatus);
            out.writeValue(endDate);
            out.writeValue(scheduleTime);
            out.writeValue(startDate);
            out.writeValue(sexCode);
            out.writeValue(scheduleId);
            out.writeValue(createdBy);
            out.writeValue(createdOn);
            out.writeValue(modifiedBy);
            out.writeValue(modifiedOn);
            // After the 19 fields, regNo, scheduleTime and status are written a second time,
            // giving 22 values in all. The Result constructor reads all 22, so any change to this
            // tail needs the same change there.
            out.writeValue(regNo);
            out.writeValue(scheduleTime);
            out.writeValue(status);
        }

        public Result() {}

        /**
         * Reads the values in the order writeToParcel wrote them. Each readValue returns the boxed
         * value or null, and the cast must match the type that writeValue recorded. If the order
         * drifts, an Integer arriving where a String is cast can throw ClassCastException.
         */
        protected Result(Parcel in) {
            civilId = (Integer) in.readValue(Integer.class.getClassLoader());
            estCode = (Integer) in.readValue(Integer.class.getClassLoader());
            regNo = (Integer) in.readValue(Integer.class.getClassLoader());
            fullName = (String) in.readValue(String.class.getClassLoader());
            fullNameNls = (String) in.readValue(String.class.getClassLoader());
            patientId = (String) in.readValue(String.class.getClassLoader());
            regDate = (String) in.readValue(String.class.getClassLoader());
            status = (String) in.readValue(String.class.getClassLoader());
            scheduleStatus = (String) in.readValue(String.class.getClassLoader());
            registerStatus = (String) in.readValue(String.class.getClassLoader());
            endDate = (Long) in.readValue(Long.class.getClassLoader());
            scheduleTime = (Long) in.readValue(Long.class.getClassLoader());
            startDate = (Long) in.readValue(Long.class.getClassLoader());
            sexCode = (String) in.readValue(String.class.getClassLoader());
            scheduleId = (String) in.readValue(String.class.getClassLoader());
            createdBy = (String) in.readValue(String.class.getClassLoader());
            createdOn = (String) in.readValue(String.class.getClassLoader());
            modifiedBy = (String) in.readValue(String.class.getClassLoader());
            modifiedOn = (String) in.readValue(String.class.getClassLoader());

            // These three reads consume the repeated tail values and assign regNo, scheduleTime
            // and status again, with the same values read above.
            regNo = (Integer) in.readValue(Integer.class.getClassLoader());
            scheduleTime = (Long) in.readValue(Long.class.getClassLoader());
            status = (String) in.readValue(String.class.getClassLoader());
        }

        /**
         * Used by the outer list's readList to rebuild each row.
         */
        public static final Creator<Result> CREATOR  = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

    }

    /**
     * Returns 0 since neither this object nor its rows write file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
