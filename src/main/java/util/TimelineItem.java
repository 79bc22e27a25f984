package util;

/**
 * One row of the TB feedback timeline (TimelineAdapter): a text, drawn as an entry or a status row
 * by its subtype.
 */
public abstract class TimelineItem {

    protected String text;

    public String getText() {
        return text;
    }
}
