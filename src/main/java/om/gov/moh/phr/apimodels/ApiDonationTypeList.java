/*
 * Models the list of donation types returned under "result"; each type carries a description, a
 * blood bank id, its own id and an earliest-slot value, all exposed through read-only getters.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiDonationTypeList implements Serializable {

    /**
     * Initialised empty and final, so getResult returns an empty list rather than null when
     * "result" is absent from the JSON.
     */
    @SerializedName("result")
    private final ArrayList<DonationType> result = new ArrayList<>();

    public ArrayList<DonationType> getResult() {
        return result;
    }

    public class DonationType implements Serializable {
        @SerializedName("description")
        private String description;

        @SerializedName("bloodBankId")
        private long bloodBankId;

        @SerializedName("donationTypeId")
        private long donationTypeId;

        @SerializedName("earliestSlotDate")
        private long earliestSlotDate;


        public long getBloodBankId() {
            return bloodBankId;
        }

        public String getDescription() {
            return description;
        }

        public long getDonationTypeId() {
            return donationTypeId;
        }

        /**
         * Returned exactly as received, with no unit scaling, unlike OneSlot.getAppTimeStamp.
         */
        public long getEarliestSlotDate() {
            return earliestSlotDate;
        }
    }
}
