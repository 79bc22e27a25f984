/*
 * Role as read by Gson through the exposed, named fields and passed between Android components as
 * a Parcelable. Parcel values carry no field names, so writeToParcel and the Parcel constructor
 * must handle the five fields in the same order.
 */
package om.gov.moh.phr.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Role implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("privileges")
    private List<Privilege> privileges;

    @Expose
    @SerializedName("businessRoleYn")
    private Object businessRoleYn;

    @Expose
    @SerializedName("systemId")
    private Integer systemId;

    public Integer getId() {

        return id;
    }

    public String getName() {

        return name;
    }

    protected Role(Parcel in) {

        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        // readList appends into an existing list rather than creating one, so the list must be
        // made first.
        privileges = new ArrayList<>();
        in.readList(privileges, Privilege.class.getClassLoader());
        businessRoleYn = in.readValue(Object.class.getClassLoader());
        systemId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeList(privileges);
        // writeValue accepts only types Parcel knows, so businessRoleYn must hold such a value or
        // writing fails at runtime.
        dest.writeValue(businessRoleYn);
        dest.writeValue(systemId);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {

        @Override
        public Role createFromParcel(Parcel in) {

            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {

            return new Role[size];
        }
    };

    /**
     * Leaves privileges, businessRoleYn and systemId null; writeValue and writeList both record
     * nulls, so such a Role can still be parcelled.
     */
    public Role(Integer id, String name) {

        this.id = id;
        this.name = name;
    }

    abstract class Privilege implements Parcelable {
    }
}
