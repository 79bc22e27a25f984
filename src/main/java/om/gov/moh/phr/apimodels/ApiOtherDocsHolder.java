package om.gov.moh.phr.apimodels;

import app.adapters.DocumentsAdapter;
import app.resources.DrawableRes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the documents that providers wrote for the person (documentReference/v2/civilId):
 * the list under "result", null when the key is absent.
 */
public class ApiOtherDocsHolder implements Serializable {

    @SerializedName("result")
    private ArrayList<ApiDocInfo> mResult;

    public ArrayList<ApiDocInfo> getmResult() {
        return mResult;
    }

    /**
     * One document: its reference id (which documentReference/id/{id} and the sick leave
     * certificate are fetched by), its title, when it was indexed, and where it was written. In
     * the documents list its title stands as the type, the establishment as the source and the
     * indexed date as the date; it has no publish status.
     */
    public static class ApiDocInfo implements Serializable, DocumentsAdapter.Document {

        @SerializedName("documentRefId")
        private String documentRefId;

        @SerializedName("title")
        private String title;

        @SerializedName("indexed")
        private String indexed;

        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("locationName")
        private String locationName;

        public String getDocumentRefId() {
            return documentRefId;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getIndexed() {
            return indexed == null ? "--" : indexed;
        }

        public String getEstFullname() {
            return estFullname == null ? "" : estFullname;
        }

        public String getLocationName() {
            return locationName == null ? "" : locationName;
        }

        @Override
        public String getDocTypeName() {
            return getTitle();
        }

        @Override
        public String getDocTypeNameNls() {
            return getTitle();
        }

        @Override
        public String getSource() {
            return getEstFullname();
        }

        @Override
        public String getCreatedDateTimestamp() {
            return getIndexed();
        }

        @Override
        public String getStatus() {
            return "";
        }

        @Override
        public int getTypeDrawable() {
            return DrawableRes.icConsultNote;
        }
    }
}
