package app.util;

/** One row of a notes list: the note and a second line under it (empty for none). */
public class NoteItem {
    private final String note;
    private final String detail;

    public NoteItem(String note, String detail) {
        this.note = note;
        this.detail = detail;
    }

    public String getNote() {
        return note;
    }

    public String getDetail() {
        return detail;
    }
}
