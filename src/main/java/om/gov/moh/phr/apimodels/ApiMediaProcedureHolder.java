/*
 * Holds the media procedure list as Gson reads it: a status code plus MediaProcedure items that
 * pair an encounter with one media record and its establishment names. Every value is copied from
 * JSON into a field and read back through a getter; nothing is parsed or converted.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the media procedure list: a status code plus the procedures, null when "result"
 * is absent.
 */
public class ApiMediaProcedureHolder implements Serializable {

    @SerializedName("code")
    private int code;

    /**
     * Null rather than empty when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("result")
    private ArrayList<MediaProcedure> result;

    public int getCode() {
        return code;
    }

    public ArrayList<MediaProcedure> getResult() {
        return result;
    }

    /**
     * One procedure media item. encounterId and mediaId are null when the server sends none.
     */
    public static class MediaProcedure implements Serializable {

        @SerializedName("encounterId")
        private String encounterId;

        /**
         * encounterDate and creationTime are kept as sent; the model neither parses nor formats
         * them.
         */
        @SerializedName("encounterDate")
        private String encounterDate;

        @SerializedName("mediaId")
        private String mediaId;

        /**
         * Free text; the model does not check it against any set of allowed subtypes.
         */
        @SerializedName("mediaSubType")
        private String mediaSubType;

        @SerializedName("creationTime")
        private String creationTime;

        /**
         * The key uses a lower-case "n" in "estFullname" but an upper-case "N" in
         * "estFullNameNls". Gson matches key names exactly, so a change in case on either side
         * leaves that field null.
         */
        @SerializedName("estFullname")
        private String estFullname;

        @SerializedName("estFullNameNls")
        private String estFullNameNls;

        public String getEncounterId() {
            return encounterId;
        }

        public String getEncounterDate() {
            return encounterDate;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getMediaSubType() {
            return mediaSubType;
        }

        public String getCreationTime() {
            return creationTime;
        }

        public String getEstFullname() {
            return estFullname;
        }

        public String getEstFullNameNls() {
            return estFullNameNls;
        }
    }
}
