package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for lab orders grouped by encounter: a status code plus one ApiOredresList per
 * encounter, null when "result" is absent.
 */
public class ApiLabOrdersListHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<ApiOredresList> mResult;

    public int getCode() {
        return code;
    }

    public ArrayList<ApiOredresList> getmResult() {
        return mResult;
    }

    /**
     * The lab orders of one encounter. The search shows a copy whose labOrders are the matching orders.
     */
    public static class ApiOredresList implements Serializable {

        @SerializedName("encounterId")
        private String encounterId;

        @SerializedName("encounterDate")
        private String encounterDate;

        @SerializedName("estFullName")
        private String estFullName;

        @SerializedName("estFullnameNls")
        private String estFullnameNls;

        @SerializedName("labOrders")
        private ArrayList<LabOrder> labOrders;

        public String getEncounterId() {
            return encounterId;
        }

        public String getEncounterDate() {
            return encounterDate;
        }

        public String getEstFullName() {
            return estFullName;
        }

        public String getEstFullnameNls() {
            return estFullnameNls;
        }

        public ArrayList<LabOrder> getLabOrders() {
            return labOrders;
        }

        public void setLabOrders(ArrayList<LabOrder> labOrders) {
            this.labOrders = labOrders;
        }
    }

    /**
     * One lab order. status is a lower-case state such as "completed", and templateType picks
     * the report kind: "D" tabular, "H" textual, "C" culture.
     */
    public static class LabOrder implements Serializable {

        @SerializedName("orderId")
        private String orderId;

        @SerializedName("patientId")
        private String patientId;

        @SerializedName("procName")
        private String procName;

        @SerializedName("orderDate")
        private String orderDate;

        @SerializedName("orderedBy")
        private String orderedBy;

        @SerializedName("status")
        private String status;

        @SerializedName("templateType")
        private String templateType;

        public String getOrderId() {
            return orderId;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getProcName() {
            return procName;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public String getOrderedBy() {
            return orderedBy;
        }

        public String getStatus() {
            return status;
        }

        public String getTemplateType() {
            return templateType;
        }
    }
}
