/*
 * Holds one answer to a numbered question, with optional remarks, as a serializable value object
 * whose fields can be changed after construction through setters.
 */
package om.gov.moh.phr.apimodels;

import java.io.Serializable;

public class AnswerResponse implements Serializable {

    private String answer;

    private int questionId;

    private String remarks;

    /**
     * This two-argument constructor leaves remarks null, so getRemarks returns null until
     * setRemarks is called or the three-argument constructor is used.
     */
    public AnswerResponse(int questionId, String answer) {
        this.answer = answer;
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public AnswerResponse(int questionId, String answer, String remarks) {
        this.answer = answer;
        this.questionId = questionId;
        this.remarks = remarks;
    }
}
