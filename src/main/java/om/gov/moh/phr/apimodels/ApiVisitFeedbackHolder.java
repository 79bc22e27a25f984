/*
 * Gson model for visit feedback questions: a holder with code, message, version and a list of
 * Result parameters, each carrying its OptionMast answer choices. OptionMast maps the icon keys
 * sent by the server to drawable resource ids, with separate keys for the plain and the filled
 * icons, and returns null for any key it does not know. The OptionIcon enum lists five
 * satisfaction levels whose lower-cased names equal the plain icon keys. Every field has a public
 * setter, so these objects can also be built or changed in code.
 */
package om.gov.moh.phr.apimodels;

import resources.DrawableResources;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class ApiVisitFeedbackHolder {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private int code = 4;

    @SerializedName("result")
    private List<Result> result;

    @SerializedName("version")
    private String version;

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final List<Result> getResult() {
        return this.result;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(List<Result> result) {
        this.result = result;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final class OptionMast {
        @SerializedName("optionIcon")
        private String optionIcon;

        @SerializedName("optionIconFill")
        private String optionIconFill;

        @SerializedName("optionId")
        private int optionId;

        @SerializedName("optionName")
        private String optionName;

        @SerializedName("optionNameNls")
        private String optionNameNls;

        public final String getOptionIcon() {
            return this.optionIcon;
        }

        public final String getOptionIconFill() {
            return this.optionIconFill;
        }

        public final int getOptionId() {
            return this.optionId;
        }

        public final String getOptionName() {
            return this.optionName;
        }

        public final String getOptionNameNls() {
            return this.optionNameNls;
        }

        /**
         * Exact, case-sensitive match on optionIcon; a null key or an unknown one, including a
         * fill key, gives null, so callers must handle a missing icon.
         */
        public final Integer imageResource() {
            String optionIcon = this.optionIcon;
            if (optionIcon != null) {
                switch (optionIcon) {
                    case "completely_satisfied":
                        return DrawableResources.completelySatisfiedIcon;
                    case "satisfied":
                        return DrawableResources.satisfiedIcon;
                    case "neutral":
                        return DrawableResources.neutralIcon;
                    case "not_satisfied":
                        return DrawableResources.notSatisfiedIcon;
                    case "not_satisfied_at_all":
                        return DrawableResources.notSatisfiedAtAllIcon;
                }
            }

            return null;
        }

        /**
         * Same lookup for optionIconFill, whose keys are the plain keys plus "_fill"; null or
         * unknown keys give null.
         */
        public final Integer imageResourceForFill() {
            String optionIconFill = this.optionIconFill;
            if (optionIconFill != null) {
                switch (optionIconFill) {
                    case "not_satisfied_at_all_fill":
                        return DrawableResources.notSatisfiedAtAllFillIcon;
                    case "completely_satisfied_fill":
                        return DrawableResources.completelySatisfiedFillIcon;
                    case "neutral_fill":
                        return DrawableResources.neutralFillIcon;
                    case "not_satisfied_fill":
                        return DrawableResources.notSatisfiedFillIcon;
                    case "satisfied_fill":
                        return DrawableResources.satisfiedFillIcon;
                }
            }

            return null;
        }

        public final void setOptionIcon(String optionIcon) {
            this.optionIcon = optionIcon;
        }

        public final void setOptionIconFill(String optionIconFill) {
            this.optionIconFill = optionIconFill;
        }

        public final void setOptionId(int optionId) {
            this.optionId = optionId;
        }

        public final void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public final void setOptionNameNls(String optionNameNls) {
            this.optionNameNls = optionNameNls;
        }
    }

    /**
     * Five satisfaction levels ordered from completely satisfied to not satisfied at all;
     * lower-casing a constant's name gives its optionIcon key, such as NOT_SATISFIED_AT_ALL to
     * "not_satisfied_at_all".
     */
    public static enum OptionIcon {
        COMPLETELY_SATISFIED,
        SATISFIED,
        NEUTRAL,
        NOT_SATISFIED,
        NOT_SATISFIED_AT_ALL;

        /**
         * Kotlin EnumEntries list built once from values() and shared by every getEntries call.
         */
        private static final EnumEntries<OptionIcon> entries = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<OptionIcon> getEntries() {
            return entries;
        }
    }

    /**
     * One feedback parameter: its id, its text in both languages, an active flag, a data type and
     * the answer options shown for it.
     */
    public final class Result {
        @SerializedName("activeYn")
        private String activeYn;

        @SerializedName("dataType")
        private String dataType;

        /**
         * Null when the server sends no "optionMast" key.
         */
        @SerializedName("optionMast")
        private List<OptionMast> optionMast;

        @SerializedName("paramId")
        private int paramId;

        @SerializedName("paramValue")
        private String paramValue;

        @SerializedName("paramValueNls")
        private String paramValueNls;

        public final String getActiveYn() {
            return this.activeYn;
        }

        public final String getDataType() {
            return this.dataType;
        }

        public final List<OptionMast> getOptionMast() {
            return this.optionMast;
        }

        public final int getParamId() {
            return this.paramId;
        }

        public final String getParamValue() {
            return this.paramValue;
        }

        public final String getParamValueNls() {
            return this.paramValueNls;
        }

        public final void setActiveYn(String activeYn) {
            this.activeYn = activeYn;
        }

        public final void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public final void setOptionMast(List<OptionMast> optionMast) {
            this.optionMast = optionMast;
        }

        public final void setParamId(int paramId) {
            this.paramId = paramId;
        }

        public final void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }

        public final void setParamValueNls(String paramValueNls) {
            this.paramValueNls = paramValueNls;
        }
    }
}
