package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the relation master list: a status code plus the relations offered for the
 * organ donor's family member, null when "result" is absent.
 */
public class ApiRelationMaster implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Relation> result;

    public int getCode() {
        return code;
    }

    public ArrayList<Relation> getResult() {
        return result;
    }

    /**
     * One relation, with its code and its name in both languages.
     */
    public static class Relation implements Serializable {

        @SerializedName("relationCode")
        private int relationCode;

        @SerializedName("relationName")
        private String relationName;

        @SerializedName("relationNameNls")
        private String relationNameNls;

        public int getRelationCode() {
            return relationCode;
        }

        public String getRelationName() {
            return relationName;
        }

        public String getRelationNameNls() {
            return relationNameNls;
        }
    }
}
