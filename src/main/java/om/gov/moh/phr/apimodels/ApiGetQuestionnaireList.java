/*
 * Gson-mapped model of a questionnaire-list response: a numeric code plus a list of results, each
 * holding title and footer text, their localized variants and a list of questions. Plain-text
 * getters turn null or empty values into "". Localized getters return the localized value when
 * present and otherwise fall back to the raw base field.
 */
package om.gov.moh.phr.apimodels;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiGetQuestionnaireList implements Serializable {
    /**
     * Filled from the "result" array. The getter returns this list as held, so it is null when the
     * key is absent.
     */
    @SerializedName("result")
    private ArrayList<Result> mResult;

    public int getCode() {
        return code;
    }

    /**
     * Primitive int, so a response without "code" reads as 0.
     */
    @SerializedName("code")
    private int code;

    public ArrayList<Result> getmResult() {
        return mResult;
    }

    /**
     * Non-static inner class: each Result keeps a reference to its enclosing
     * ApiGetQuestionnaireList, and Java serialization of a Result writes that enclosing object as
     * well.
     */
    public class Result implements Serializable{

        @SerializedName("footer")
        private String footer;

        @SerializedName("footerNLS")
        private String footerNLS;

        @SerializedName("title")
        private String title;

        /**
         * The JSON key is "titleNls", while the footer uses "footerNLS"; each key must match the
         * payload's casing exactly.
         */
        @SerializedName("titleNls")
        private String titleNLS;
        /**
         * Pre-filled with an empty list, so a Result built with new and never populated returns an
         * empty list, not null.
         */
        @SerializedName("questions")
        ArrayList<Question> questionnaireList = new ArrayList<>();

        public String getFooter() {
            // TextUtils.isEmpty already treats null as empty, so both null and "" end up as "".
            if(footer!=null && !TextUtils.isEmpty(footer)) return footer;
            return "";
        }

        /**
         * Falls back to the raw footer field, not getFooter(), so an empty footerNLS with a null
         * footer returns null rather than "".
         */
        public String getFooterNLS() {
            if(footerNLS!=null && !TextUtils.isEmpty(footerNLS)) return footerNLS;
            return footer;
        }

        public ArrayList<Question> getQuestionnaireList() {
            return this.questionnaireList;
        }

        public String getTitle() {
            if(title!=null && !TextUtils.isEmpty(title)) return title;
            return "";
        }

        /**
         * Same fallback as getFooterNLS: titleNLS "" with title null yields null.
         */
        public String getTitleNLS() {
            if(titleNLS!=null && !TextUtils.isEmpty(titleNLS)) return titleNLS;
            return title;
        }

        public void setFooter(final String footer) {
            this.footer = footer;
        }

        public void setFooterNLS(final String footerNLS) {
            this.footerNLS = footerNLS;
        }


        public void setTitle(final String title) {
            this.title = title;
        }

        public void setTitleNLS(String titleNLS) {
            this.titleNLS = titleNLS;
        }

        /**
         * Also a non-static inner class, so each Question holds a reference to its Result and,
         * through it, to the outer response.
         */
        public class Question implements Serializable{
            @SerializedName("applicableSex")
            private String applicableSex;

            @SerializedName("detailsYn")
            private String detailsYn;

            /**
             * Primitive fields, so a missing "displayOrder" or "questionId" reads as 0.
             */
            @SerializedName("displayOrder")
            private int displayOrder;

            @SerializedName("normalAnswer")
            private String normalAnswer;

            @SerializedName("question")
            private String question;

            @SerializedName("questionId")
            private int questionId;

            @SerializedName("questionNls")
            private String questionNls;

            @SerializedName("value_dataType")
            private String value_dataType;

            public String getApplicableSex() {
                if(applicableSex!=null && !TextUtils.isEmpty(applicableSex)) return applicableSex;
                return "";
            }

            public String getDetailsYn() {
                if(detailsYn!=null && !TextUtils.isEmpty(detailsYn)) return detailsYn;
                return "";
            }

            public int getDisplayOrder() {
                return displayOrder;
            }

            public String getNormalAnswer() {
                if(normalAnswer!=null && !TextUtils.isEmpty(normalAnswer)) return normalAnswer;
                return "";
            }

            public String getQuestion() {
                if(question!=null && !TextUtils.isEmpty(question)) return question;
                return "";
            }

            public int getQuestionId() {
                return questionId;
            }

            /**
             * Returns the raw question field when questionNls is null or empty, so the result can
             * be null where getQuestion() would give "".
             */
            public String getQuestionNls() {
                if(questionNls!=null && !TextUtils.isEmpty(questionNls)) return questionNls;
                return question;
            }

            public String getValue_dataType() {
                if(value_dataType!=null && !TextUtils.isEmpty(value_dataType)) return value_dataType;
                return "";
            }

            public void setApplicableSex(String applicableSex) {
                this.applicableSex = applicableSex;
            }

            public void setDetailsYn(final String detailsYn) {
                this.detailsYn = detailsYn;
            }

            public void setDisplayOrder(int displayOrder) {
                this.displayOrder = displayOrder;
            }

            public void setNormalAnswer(final String normalAnswer) {
                this.normalAnswer = normalAnswer;
            }

            public void setQuestion(final String question) {
                this.question = question;
            }

            public void setQuestionId(int questionId) {
                this.questionId = questionId;
            }

            public void setQuestionNls(final String questionNls) {
                this.questionNls = questionNls;
            }

            public void setValue_dataType(final String value_dataType) {
                this.value_dataType = value_dataType;
            }
        }
    }
}
