/*
 * Request body for sending one feedback parameter: Gson maps paramId, paramValue, feedbackHdr and
 * runId by name. The class is also a Parcelable, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor handle the four fields in the same order, and both must
 * change together if a field is added.
 */
package om.gov.moh.phr.apimodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiTBFeedbackInput implements Parcelable {

	public ApiTBFeedbackInput()
	{

	}
	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them; Parcel values carry no
	 * names, so a mismatch assigns values to the wrong fields or fails a cast.
	 */
	protected ApiTBFeedbackInput(Parcel in) {
		paramId = (Integer) in.readValue(Integer.class.getClassLoader());
		paramValue = (String) in.readValue(String.class.getClassLoader());
		// FeedbackHdr is Serializable, so writeValue stores it through Java serialization and
		// readValue rebuilds it here.
		feedbackHdr = (FeedbackHdr) in.readValue(FeedbackHdr.class.getClassLoader());
		runId = (String) in.readValue(String.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(paramId);
		dest.writeValue(paramValue);
		dest.writeValue(feedbackHdr);
		dest.writeValue(runId);
	}
	public static final Creator<ApiTBFeedbackInput> CREATOR = new Creator<ApiTBFeedbackInput>() {

		@Override
		public ApiTBFeedbackInput createFromParcel(Parcel in) {
			return new ApiTBFeedbackInput(in);
		}
		@Override
		public ApiTBFeedbackInput[] newArray(int size) {
			return new ApiTBFeedbackInput[size];
		}
	};

/**
 * Has no fields, so Gson writes it as an empty JSON object, and toString returns the same "{}"
 * text.
 */
public static class FeedbackHdr implements java.io.Serializable{
	@Override
	public String toString() {
		return "{}";
	}
}

	@Expose
	@SerializedName("paramId")
	private Integer paramId;
	@Expose
	@SerializedName("paramValue")
	private String paramValue;
	@Expose
	@SerializedName("feedbackHdr")
	private FeedbackHdr feedbackHdr;
	@Expose
	@SerializedName("runId")
	private String runId;

	public FeedbackHdr getFeedbackHdr() {
		return feedbackHdr;
	}

	public Integer getParamId() {
		return paramId;
	}

	public String getParamValue() {
		return paramValue;
	}

	public String getRunId() {
		return runId;
	}

	public void setFeedbackHdr(FeedbackHdr feedbackHdr) {
		this.feedbackHdr = feedbackHdr;
	}

	public void setParamId(Integer paramId) {
		this.paramId = paramId;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}
}
