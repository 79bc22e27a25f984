/*
 * Carries filter values (civil ID, a from/to pair of note dates held as long values, a
 * notification ID, a patient ID and a status), written to JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor form a pair that must
 * handle the fields in the same order, and CREATOR hands that constructor to Android when
 * unparcelling.
 */
package om.gov.moh.phr.apimodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterInput implements Parcelable {

    @Expose
    @SerializedName("civilId")
    private String civilId;

    @Expose
    @SerializedName("noteDateFrom")
    private long noteDateFrom;

    @Expose
    @SerializedName("noteDateTo")
    private long noteDateTo;

    /**
     * notificationId is a boxed Integer so it can be null, while the two long date fields default
     * to 0 when never set.
     */
    @Expose
    @SerializedName("notificationId")
    private Integer notificationId;

    @Expose
    @SerializedName("patientId")
    private String patientId;

    @Expose
    @SerializedName("status")
    private String status;

    public String getCivilId() {
        return civilId;
    }

    public long getNoteDateFrom() {
        return noteDateFrom;
    }

    public long getNoteDateTo() {
        return noteDateTo;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStatus() {
        return status;
    }

    public void setCivilId(String civilId) {
        this.civilId = civilId;
    }

    public void setNoteDateFrom(long noteDateFrom) {
        this.noteDateFrom = noteDateFrom;
    }

    public void setNoteDateTo(long noteDateTo) {
        this.noteDateTo = noteDateTo;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, boxing the two long fields as Long; the
        // sequence civilId, noteDateFrom, noteDateTo, notificationId, patientId, status is the
        // order the Parcel constructor relies on.
        dest.writeValue(this.civilId);
        dest.writeValue(this.noteDateFrom);
        dest.writeValue(this.noteDateTo);
        dest.writeValue(this.notificationId);
        dest.writeValue(this.patientId);
        dest.writeValue(this.status);
    }

    public FilterInput() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them; if two reads were swapped, for
     * example reading the civilId String into noteDateFrom, the cast would throw
     * ClassCastException. The Long results are unboxed into the primitive fields.
     */
    protected FilterInput(Parcel in) {
        this.civilId = (String) in.readValue(String.class.getClassLoader());
        this.noteDateFrom = (Long) in.readValue(Long.class.getClassLoader());
        this.noteDateTo = (Long) in.readValue(Long.class.getClassLoader());
        this.notificationId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.patientId = (String) in.readValue(String.class.getClassLoader());
        this.status = ((String) in.readValue(String.class.getClassLoader()));
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FilterInput> CREATOR = new Creator<FilterInput>() {
        @Override
        public FilterInput createFromParcel(Parcel source) {
            return new FilterInput(source);
        }

        @Override
        public FilterInput[] newArray(int size) {
            return new FilterInput[size];
        }
    };
}
