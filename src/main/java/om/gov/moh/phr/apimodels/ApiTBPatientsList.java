/*
 * Parses a response that lists patients: version, code and message wrap a result list whose Result
 * entries Gson fills from JSON keys of the same names. Both classes implement Serializable, so a
 * parsed list can be stored or passed with Java serialization. Result also has writeToParcel,
 * which writes fields one by one to an Android Parcel in its own fixed order. Getters return the
 * stored values unchanged, with null for anything the JSON did not supply.
 */
package om.gov.moh.phr.apimodels;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiTBPatientsList implements Serializable {

	@Expose
	@SerializedName("version")
	private String version;
	@Expose
	@SerializedName("code")
	private Integer code;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("result")
	private List<Result> result = null;

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Result> getResult() {
		return result;
	}

	public String getVersion() {
		return version;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Static nested, so it is created and serialized without an outer ApiTBPatientsList; because
	 * it is Serializable, every field it holds must also be Serializable, which its String,
	 * Integer and Long types are.
	 */
	public static class Result implements Serializable {
		@Expose
		@SerializedName("civilId")
		private Integer civilId;
		@Expose
		@SerializedName("patientId")
		private Integer patientId;
		@Expose
		@SerializedName("estCode")
		private Integer estCode;
		@Expose
		@SerializedName("regNo")
		private Integer regNo;
		@Expose
		@SerializedName("noteId")
		private String noteId;
		@Expose
		@SerializedName("regSource")
		private String regSource;
		@Expose
		@SerializedName("wilayatCode")
		private Integer wilayatCode;
		@Expose
		@SerializedName("fullname")
		private String fullname;
		@Expose
		@SerializedName("fullnameNls")
		private String fullnameNls;
		/**
		 * dob is a boxed Long, like notifyDate and scheduleTime, so a missing value stays null
		 * instead of 0, and the number is kept exactly as the JSON gives it.
		 */
		@Expose
		@SerializedName("dob")
		private Long dob;
		@Expose
		@SerializedName("sex")
		private String sex;
		@Expose
		@SerializedName("activeYn")
		private String activeYn;
		@Expose
		@SerializedName("modifiedOn")
		private String modifiedOn;
		@Expose
		@SerializedName("modifiedBy")
		private String modifiedBy;
		/**
		 * createdOn is kept as text, like the other date-named String fields (modifiedOn,
		 * diagnosedDate, onsetDate, endDate and startDate); nothing here parses or checks their
		 * format.
		 */
		@Expose
		@SerializedName("createdOn")
		private String createdOn;
		@Expose
		@SerializedName("createdBy")
		private String createdBy;
		@Expose
		@SerializedName("notifyDate")
		private Long notifyDate;
		@Expose
		@SerializedName("status")
		private String status;
		@Expose
		@SerializedName("notificationId")
		private Integer notificationId;
		@Expose
		@SerializedName("diagnosedDate")
		private String diagnosedDate;
		@Expose
		@SerializedName("onsetDate")
		private String onsetDate;
		@Expose
		@SerializedName("endDate")
		private String endDate;
		@Expose
		@SerializedName("startDate")
		private String startDate;
		@Expose
		@SerializedName("walCode")
		private Integer walCode;
		@Expose
		@SerializedName("scheduleId")
		private String scheduleId;
		@Expose
		@SerializedName("scheduleTime")
		private Long scheduleTime;

		/**
		 * Returns activeYn exactly as parsed, which can be null; unlike the getActiveYn of
		 * ApiTBFeedbackForm.Questions, it has no empty-string fallback.
		 */
		public String getActiveYn() {
			return activeYn;
		}

		public Integer getCivilId() {
			return civilId;
		}

		public String getCreatedBy() {
			return createdBy;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public String getDiagnosedDate() {
			return diagnosedDate;
		}

		public Long getDob() {
			return dob;
		}

		public String getEndDate() {
			return endDate;
		}

		public Integer getEstCode() {
			return estCode;
		}

		public String getFullname() {
			return fullname;
		}

		public String getFullnameNls() {
			return fullnameNls;
		}

		public String getModifiedBy() {
			return modifiedBy;
		}

		public String getModifiedOn() {
			return modifiedOn;
		}

		public String getNoteId() {
			return noteId;
		}

		public Integer getNotificationId() {
			return notificationId;
		}

		public Long getNotifyDate() {
			return notifyDate;
		}

		public Object getOnsetDate() {
			return onsetDate;
		}

		public Integer getPatientId() {
			return patientId;
		}

		public Integer getRegNo() {
			return regNo;
		}

		public String getScheduleId() {
			return scheduleId;
		}

		public Long getScheduleTime() {
			return scheduleTime;
		}

		public String getSex() {
			return sex;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getStatus() {
			return status;
		}

		public Integer getWalCode() {
			return walCode;
		}

		public Integer getWilayatCode() {
			return wilayatCode;
		}

		public void setActiveYn(String activeYn) {
			this.activeYn = activeYn;
		}

		public void setCivilId(Integer civilId) {
			this.civilId = civilId;
		}

		public void setCreatedBy(String createdBy) {
			this.createdBy = createdBy;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public void setDiagnosedDate(String diagnosedDate) {
			this.diagnosedDate = diagnosedDate;
		}

		public void setDob(Long dob) {
			this.dob = dob;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		public void setEstCode(Integer estCode) {
			this.estCode = estCode;
		}

		public void setFullname(String fullname) {
			this.fullname = fullname;
		}

		public void setFullnameNls(String fullnameNls) {
			this.fullnameNls = fullnameNls;
		}

		public void setModifiedBy(String modifiedBy) {
			this.modifiedBy = modifiedBy;
		}

		public void setModifiedOn(String modifiedOn) {
			this.modifiedOn = modifiedOn;
		}

		public void setNoteId(String noteId) {
			this.noteId = noteId;
		}

		public void setNotificationId(Integer notificationId) {
			this.notificationId = notificationId;
		}

		public void setNotifyDate(Long notifyDate) {
			this.notifyDate = notifyDate;
		}

		public void setPatientId(Integer patientId) {
			this.patientId = patientId;
		}

		public void setRegNo(Integer regNo) {
			this.regNo = regNo;
		}

		public void setScheduleId(String scheduleId) {
			this.scheduleId = scheduleId;
		}

		public void setScheduleTime(Long scheduleTime) {
			this.scheduleTime = scheduleTime;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setWalCode(Integer walCode) {
			this.walCode = walCode;
		}

		public void setWilayatCode(Integer wilayatCode) {
			this.wilayatCode = wilayatCode;
		}

		/**
		 * Returns 0, the Parcelable value for content with no file descriptors.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * Each value goes through writeValue, which writes a type tag before it, so nulls and
		 * boxed numbers read back as the same types. The order here puts modifiedBy directly after
		 * activeYn and notificationId after onsetDate, which differs from the declaration order.
		 * Any code that reads this Parcel must follow this sequence rather than the field list.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(this.civilId);
			dest.writeValue(this.patientId);
			dest.writeValue(this.estCode);
			dest.writeValue(this.regNo);
			dest.writeValue(this.noteId);
			dest.writeValue(this.regSource);
			dest.writeValue(this.wilayatCode);
			dest.writeValue(this.fullname);
			dest.writeValue(this.fullnameNls);
			dest.writeValue(this.dob);
			dest.writeValue(this.sex);
			dest.writeValue(this.activeYn);
			dest.writeValue(this.modifiedBy);
			dest.writeValue(this.createdBy);
			dest.writeValue(this.notifyDate);
			dest.writeValue(this.status);
			dest.writeValue(this.diagnosedDate);
			dest.writeValue(this.onsetDate);
			dest.writeValue(this.notificationId);
		}
	}
}
