/*
 * Parses a feedback-history response: version, code and message wrap a result list of Result
 * records, and each Result holds a values list of Value entries. Gson fills every field from the
 * JSON key of the same name. All three classes are Parcelable, so the parsed tree can be passed
 * between Android components. Each Parcel constructor reads its fields in the order its
 * writeToParcel writes them. Nested lists go out through writeList and come back through
 * readArrayList, so each element travels with its class name and is rebuilt by that class's
 * CREATOR.
 */
package om.gov.moh.phr.apimodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiTBFeedbackList implements Parcelable {

	public ApiTBFeedbackList()
	{

	}

	/**
	 * Reads version, code, message and result in the order writeToParcel writes them; the casts
	 * depend on that order, so the two methods must be edited together.
	 */
	protected ApiTBFeedbackList(Parcel in) {
		version = (String) in.readValue(String.class.getClassLoader());
		code = (Integer) in.readValue(Integer.class.getClassLoader());
		message = (String) in.readValue(String.class.getClassLoader());
		// readArrayList returns null when a null list was written, so the field stays null then.
		result = in.readArrayList(Result.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(version);
		dest.writeValue(code);
		dest.writeValue(message);
		// writeList writes the size and then each Result through writeValue, which tags it as a
		// Parcelable with its class name; a null list is written as a negative size, which
		// readArrayList turns back into null.
		dest.writeList(result);
	}

	/**
	 * Returns 0, the Parcelable value for content that holds no file descriptors; the nested
	 * Result and Value classes return the same.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild the object from a Parcel;
	 * createFromParcel delegates to the protected Parcel constructor, and newArray only allocates
	 * an empty array of the requested size.
	 */
	public static final Creator<ApiTBFeedbackList> CREATOR = new Creator<ApiTBFeedbackList>() {
		@Override
		public ApiTBFeedbackList createFromParcel(Parcel in) {
			return new ApiTBFeedbackList(in);
		}

		@Override
		public ApiTBFeedbackList[] newArray(int size) {
			return new ApiTBFeedbackList[size];
		}
	};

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
 * Static nested, so Gson and CREATOR can build it without an enclosing ApiTBFeedbackList.
 */
public static class Result implements Parcelable
{

	public Result()
	{

	}

	/**
	 * The boxed fields are read with readValue, so a null written by writeValue comes back as null
	 * rather than 0; the sequence must match writeToParcel, which ends with the values list.
	 */
	protected Result(Parcel in) {
		feedbackId = (Integer) in.readValue(Integer.class.getClassLoader());
		enteredBy = (String) in.readValue(String.class.getClassLoader());
		feedbackOn = (String) in.readValue(String.class.getClassLoader());
		regNo = (Integer) in.readValue(Integer.class.getClassLoader());
		remarks = (String) in.readValue(String.class.getClassLoader());
		civilId = (Integer) in.readValue(Integer.class.getClassLoader());
		// Assigns a new values list, or null when a null list was written.
		values = in.readArrayList(Value.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(feedbackId);
		dest.writeValue(enteredBy);
		dest.writeValue(feedbackOn);
		dest.writeValue(regNo);
		dest.writeValue(remarks);
		dest.writeValue(civilId);
		// Written last through writeList, so each Value is stored with its class name and rebuilt
		// by Value.CREATOR when the list is read back.
		dest.writeList(values);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Result> CREATOR = new Creator<Result>() {
		@Override
		public Result createFromParcel(Parcel in) {
			return new Result(in);
		}

		@Override
		public Result[] newArray(int size) {
			return new Result[size];
		}
	};



	@Expose
	@SerializedName("feedbackId")
	private Integer feedbackId;
	@Expose
	@SerializedName("enteredBy")
	private String enteredBy;
	@Expose
	@SerializedName("feedbackOn")
	private String feedbackOn;
	@Expose
	@SerializedName("regNo")
	private Integer regNo;
	@Expose
	@SerializedName("remarks")
	private String remarks;
	@Expose
	@SerializedName("civilId")
	private Integer civilId;
	@Expose
	@SerializedName("values")
	private List<Value> values = null;

	public Integer getCivilId() {
		return civilId;
	}

	public String getEnteredBy() {
		return enteredBy;
	}

	public Integer getFeedbackId() {
		return feedbackId;
	}

	public String getFeedbackOn() {
		return feedbackOn;
	}

	public Integer getRegNo() {
		return regNo;
	}

	public String getRemarks() {
		return remarks;
	}

	public List<Value> getValues() {
		return values;
	}

	public void setCivilId(Integer civilId) {
		this.civilId = civilId;
	}

	public void setEnteredBy(String enteredBy) {
		this.enteredBy = enteredBy;
	}

	public void setFeedbackId(Integer feedbackId) {
		this.feedbackId = feedbackId;
	}

	public void setFeedbackOn(String feedbackOn) {
		this.feedbackOn = feedbackOn;
	}

	public void setRegNo(Integer regNo) {
		this.regNo = regNo;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setValues(List<Value> values) {
		this.values = values;
	}
}

/**
 * One parameter answer inside a Result. Unlike ApiTBFeedbackInput, feedbackHdr here is a plain
 * String, and the class also carries a paramValueDesc text and a paramOn number.
 */
public static class Value implements Parcelable
{

	public Value()
	{

	}

	/**
	 * Each field is boxed and read with readValue, so a null written for any of them comes back as
	 * null; paramOn in particular comes back as a Long and never defaults to 0.
	 */
	protected Value(Parcel in) {
		runId = (String) in.readValue(String.class.getClassLoader());
		paramId = (Integer) in.readValue(Integer.class.getClassLoader());
		paramValue = (String) in.readValue(String.class.getClassLoader());
		feedbackHdr = (String) in.readValue(String.class.getClassLoader());
		paramValueDesc = (String) in.readValue(String.class.getClassLoader());
		paramOn = (Long) in.readValue(Long.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read by the parcel constructor
		dest.writeValue(runId);
		dest.writeValue(paramId);
		dest.writeValue(paramValue);
		dest.writeValue(feedbackHdr);
		dest.writeValue(paramValueDesc);
		dest.writeValue(paramOn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds each Value when readArrayList meets one inside a Result's values list, as well as
	 * when a Value is passed on its own.
	 */
	public static final  Creator<Value> CREATOR = new Creator<Value>() {
		@Override
		public Value createFromParcel(Parcel in) {
			return new Value(in);
		}

		@Override
		public Value[] newArray(int size) {
			return new Value[size];
		}
	};




	@Expose
	@SerializedName("runId")
	private String runId;
	@Expose
	@SerializedName("paramId")
	private Integer paramId;
	@Expose
	@SerializedName("paramValue")
	private String paramValue;
	@Expose
	@SerializedName("feedbackHdr")
	private String feedbackHdr;
	@Expose
	@SerializedName("paramValueDesc")
	private String paramValueDesc;
	@Expose
	@SerializedName("paramOn")
	private Long paramOn;




	public String getFeedbackHdr() {
		return feedbackHdr;
	}

	public Integer getParamId() {
		return paramId;
	}

	public Long getParamOn() {
		return paramOn;
	}

	public String getParamValue() {
		return paramValue;
	}

	public String getParamValueDesc() {
		return paramValueDesc;
	}

	public String getRunId() {
		return runId;
	}

	public void setFeedbackHdr(String feedbackHdr) {
		this.feedbackHdr = feedbackHdr;
	}

	public void setParamId(Integer paramId) {
		this.paramId = paramId;
	}

	public void setParamOn(Long paramOn) {
		this.paramOn = paramOn;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setParamValueDesc(String paramValueDesc) {
		this.paramValueDesc = paramValueDesc;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}
}
}
