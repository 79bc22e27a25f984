package util;

/**
 * A heading of the TB feedback history timeline: the schedule's start or end (type 0) or a
 * feedback date.
 */
public class TbHeaderItem extends EntryItem {

    private int type = 1;

    public void setTitle(String title) {
        this.text = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
