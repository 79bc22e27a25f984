package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the dependents response: a status code plus the list of dependents, which is
 * null when "result" is absent.
 */
public class ApiDependentsHolder implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("result")
    private ArrayList<Dependent> result;

    public int getCode() {
        return code;
    }

    public ArrayList<Dependent> getResult() {
        return result;
    }

    /**
     * One dependent. The civil id is kept as text (Gson also reads a JSON number into it), since
     * it is handed on as the key of the person's cached image. Only a linked dependent's record
     * can be opened.
     */
    public static class Dependent implements Serializable {

        @SerializedName("dependentCivilId")
        private String dependentCivilId;

        @SerializedName("dependentName")
        private String dependentName;

        @SerializedName("dependentNameNls")
        private String dependentNameNls;

        @SerializedName("linked")
        private boolean linked;

        public String getDependentCivilId() {
            return dependentCivilId;
        }

        public String getDependentName() {
            return dependentName;
        }

        public String getDependentNameNls() {
            return dependentNameNls;
        }

        public boolean isLinked() {
            return linked;
        }
    }
}
