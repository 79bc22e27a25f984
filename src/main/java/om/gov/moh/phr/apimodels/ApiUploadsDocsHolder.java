/*
 * Wraps the result array of an uploaded-documents response, deserialized by Gson, and exposes each
 * entry as a DocumentsAdapter.Document for display. The getters of ApiUploadDocInfo replace
 * missing values with fallbacks, "--" for dates and an empty string for most text. getTypeDrawable
 * maps the document type name to an icon resource. The holder and its entries are Serializable, so
 * they can be written out whole with Java serialization.
 */
package om.gov.moh.phr.apimodels;

import app.adapters.DocumentsAdapter;
import app.resources.DrawableRes;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ApiUploadsDocsHolder implements Serializable {

    @SerializedName("result")
    private ArrayList<ApiUploadDocInfo> mResult;

    /**
     * Returns null when the response had no result key.
     */
    public ArrayList<ApiUploadDocInfo> getmResult() {
        return mResult;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing holder.
     */
    public class ApiUploadDocInfo implements Serializable, DocumentsAdapter.Document {
        @SerializedName("fileName")
        private String fileName;
        @SerializedName("createdDate")
        private String createdDate;
        /**
         * A primitive long, so a missing key leaves 0, which getCreatedDateTimestamp treats as no
         * date.
         */
        @SerializedName("createdDateTimestamp")
        private long createdDateTimestamp;
        @SerializedName("status")
        private String status;
        @SerializedName("source")
        private String source;
        @SerializedName("docTypeName")
        private String docTypeName;
        @SerializedName("docTypeNameNls")
        private String docTypeNameNls;
        @SerializedName("docId")
        private long docId;

        /**
         * Only null becomes "--"; an empty string is returned as it is.
         */
        public String getCreatedDate() {
            return createdDate == null?"--":createdDate;
        }

        /**
         * Format date using EEEE, d MMM yyyy hh:mm a
         */
        public String getCreatedDateTimestamp() {
            // Zero is taken as no timestamp. Any other value is read by Date as milliseconds since
            // the epoch. The default locale sets the weekday and month names, and a space is
            // appended to the formatted text.
            if (createdDateTimestamp != 0){
                Date date = new Date(createdDateTimestamp);
                return new SimpleDateFormat("EEEE, d MMM yyyy hh:mm a", Locale.getDefault()).format(date) +" ";
            } else{
                return "--";
            }
        }

        public long getDocId() {
            return docId;
        }

        public String getDocTypeName() {
            return docTypeName != null && !TextUtils.isEmpty(docTypeName) ? docTypeName : "";
        }

        /**
         * Falls back to the raw docTypeName field rather than getDocTypeName. When both names are
         * null or empty, this returns docTypeName unchanged, which may be null.
         */
        public String getDocTypeNameNls() {
            return docTypeNameNls != null && !TextUtils.isEmpty(docTypeNameNls) ? docTypeNameNls : docTypeName;
        }

        public String getFileName() {
            return TextUtils.isEmpty(fileName) ? "": fileName;
        }

        public String getSource() {
            return source != null && !TextUtils.isEmpty(source) ? source : "";
        }

        public String getStatus() {
            return status != null && !TextUtils.isEmpty(status) ? status : "";
        }
        /**
         * Switches on getDocTypeName, which never returns null, so a missing type cannot make the
         * switch throw. Matching is exact and case-sensitive: "medical report" or an empty name
         * falls through to the default consult-note icon, the same icon as "Consult note".
         */
        public int getTypeDrawable() {
            switch (getDocTypeName()) {
                case "Medical Report":
                    return DrawableRes.icMedicalReport;
                case "Hospital Discharge":
                    return DrawableRes.icHospitalDischarge;
                case "Diabetology Consult Note":
                    return DrawableRes.icDiabetologyConsultNote;
                case "Letter":
                    return DrawableRes.icLetter;
                case "Pregnancy visit summary":
                    return DrawableRes.icPregnancyVisitSummary;
                case "Diagnostic":
                    return DrawableRes.icDiagnostic;
                case "Hospital Consultation":
                    return DrawableRes.icHospitalConsultation;
                case "Addendum Document":
                    return DrawableRes.icAddendumDocument;
                case "Laboratory":
                    return DrawableRes.icLaboratory;
                case "Consult note":
                    return DrawableRes.icConsultNote;
                case "Birth certificate":
                    return DrawableRes.icBirthCertificate;
                case "Admission evaluation note":
                    return DrawableRes.icAdmissionEvaluationNote;
                case "Patient Consent":
                    return DrawableRes.icPatientConsent;
                default:
                    return DrawableRes.icConsultNote;
            }
        }

    }

}
