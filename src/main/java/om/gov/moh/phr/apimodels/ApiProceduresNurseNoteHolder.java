package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the nurse notes of a procedure: a status code plus the notes, null when "result"
 * is absent.
 */
public class ApiProceduresNurseNoteHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<NurseNote> result;

    public int getCode() {
        return code;
    }

    public ArrayList<NurseNote> getResult() {
        return result;
    }

    /**
     * One note: its text and the time it was written, as display text.
     */
    public static class NurseNote implements Serializable {

        @SerializedName("text")
        private String text;

        @SerializedName("time")
        private String time;

        public String getText() {
            return text;
        }

        public String getTime() {
            return time;
        }
    }
}
