/*
 * Serializable model of a titled note whose getters return "" in place of null.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Immpression implements Serializable {

    @SerializedName("noteTitle")
    private String noteTitle;

    /**
     * Filled from the JSON key "notes", not "noteText".
     */
    @SerializedName("notes")
    private String noteText;

    public String getNoteText() {
        return noteText == null ? "" : noteText;
    }

    public String getNoteTitle() {
        return noteTitle == null ? "" : noteTitle;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }
}
