package util;

/**
 * One feedback value (or the remarks) given on a date, in the TB feedback history timeline.
 */
public class TbValueItem extends StatusItem {

    private String date;

    public void setDescription(String description) {
        this.text = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }
}
