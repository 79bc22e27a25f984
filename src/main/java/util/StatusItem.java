package util;

/**
 * A timeline status row: one feedback value, coloured by the id of the parameter it answers
 * (0 for remarks).
 */
public class StatusItem extends TimelineItem {

    protected Integer paramId;

    public Integer getParamId() {
        return paramId;
    }
}
