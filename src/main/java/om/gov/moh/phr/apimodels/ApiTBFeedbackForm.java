/*
 * Holds a questionnaire parsed from JSON. The outer object's result list carries Questions
 * entries, and Gson fills their fields from JSON keys of the same names. userFeedback keeps the
 * answer entered locally for each question. The getters for activeYn, userFeedback and the two
 * option names turn null into an empty string, while the other getters return the stored value
 * unchanged, null included.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiTBFeedbackForm implements Serializable {
	@SerializedName("result")
	ArrayList<Questions> result = new ArrayList<Questions>();

	public ArrayList<Questions> getResult() {
		return result;
	}

/**
 * Not static, so each Questions instance belongs to an enclosing ApiTBFeedbackForm instance.
 */
public class Questions implements Serializable
{

	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("activeYn")
	private String activeYn;
	@Expose
	@SerializedName("colorCode")
	private Integer colorCode;
	@Expose
	@SerializedName("prevId")
	private Integer prevId;
	@Expose
	@SerializedName("value")
	private String value;

	@Expose
	@SerializedName("multySelectYn")
	private String multySelectYn;
	@Expose
	@SerializedName("id")
	private Integer id;

	private  String userFeedback;



	public String getUserFeedback() {
		return userFeedback==null?"":userFeedback;
	}

	public void setUserFeedback(String userFeedback) {
		this.userFeedback = userFeedback;
	}


	public class OptionsList
	{

		@SerializedName("optionName")
		private String optionName;
		@SerializedName("optionId")
		private int optionId;
		@SerializedName("optionNameNls")
		private String optionNameNls;

		public String getOptionName() {
			return optionName==null?"":optionName;
		}

		public int getOptionId() {
			return optionId;
		}

		public String getOptionNameNls() {
			return optionNameNls==null?"":optionNameNls;
		}

	}

	public String getActiveYn() {
		return activeYn==null?"":activeYn;
	}

	public Integer getColorCode() {
		return colorCode;
	}
	public Integer getId() {
		return id;
	}
	public String getMultySelectYn() {
		return multySelectYn;
	}

	public Integer getPrevId() {
		return prevId;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setActiveYn(String activeYn) {
		this.activeYn = activeYn;
	}

	public void setColorCode(Integer colorCode) {
		this.colorCode = colorCode;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMultySelectYn(String multySelectYn) {
		this.multySelectYn = multySelectYn;
	}

	public void setPrevId(Integer prevId) {
		this.prevId = prevId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
}
