/*
 * Models a blood-donation API response parsed with Gson: a status code plus one donor record. The
 * record carries the donor's blood group, status, names, donation count, a list of past donations
 * and a list of next-donation entries. Many getters turn missing or empty values into display
 * placeholders such as "-" or "----", and several map exact server strings to colour, drawable and
 * string resource ids. Each past donation builds a fresh DonationStatusSideLayout or
 * DonationTypeImage from its raw status or type name on every call, so those helpers share no
 * state and callers can use them in any order.
 */
package om.gov.moh.phr.apimodels;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.StringRes;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields absent from the JSON stay at their Java defaults, so getCode gives 0 and getResult gives
 * null when those keys are missing, and callers must check the result before reading it.
 */
public class BloodDonationApiHolder implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("result")
    private BloodDonation result;

    public BloodDonationApiHolder() {
    }

    public int getCode() {
        return code;
    }

    public BloodDonation getResult() {
        return result;
    }

    /**
     * Raw getters such as getFirstname, getRh, getDonations or getNextDonations can return null,
     * while the display getters getAbo, getDonorStatusName and getNoOfDonations never do.
     */
    public class BloodDonation implements Serializable {
        @SerializedName("donorStatusName")
        private String donorStatusName;
        @SerializedName("abo")
        private String abo;
        @SerializedName("rh")
        private String rh;
        @SerializedName("canDonate")
        private String canDonate;
        @SerializedName("civilId")
        private long civilId;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastDonationDt")
        private long lastDonationDt;
        /**
         * The JSON key is the singular "nextDonation" even though the field holds a list, so the
         * annotation must keep that exact spelling for the list to be filled.
         */
        @SerializedName("nextDonation")
        private ArrayList<NextDonation> nextDonations;
        @SerializedName("noOfDonations")
        private int noOfDonations;
        @SerializedName("secondname")
        private String secondname;
        @SerializedName("thirdname")
        private String thirdname;
        @SerializedName("tribe")
        private String tribe;
        @SerializedName("donations")
        private ArrayList<Donation> donations;

        /**
         * Returns "-" when abo is null or empty. Otherwise rh, when present, is appended after a single space,
         * e.g. "A" and "Pos" give "A Pos".
         */
        public String getAbo() {
            String aboTemp = "";
            if (abo != null && !abo.isEmpty()) {
                aboTemp = abo;
                return (rh != null && !rh.isEmpty()) ? aboTemp + " " + rh : aboTemp;
            }
            return "-";
        }

        /**
         * Builds a key from both parts upper-cased with no separator, so abo "ab" and rh "Neg"
         * give "ABNEG" and the AB-negative image. A missing rh leaves only the group, e.g. "A",
         * which matches no case and yields the unknown image. The same happens for any rh other
         * than Pos or Neg in some letter case.
         */
        public int getBloodTypeImage() {
            String aboTemp = "";
            String rhTemp = "";

            if (abo != null && !abo.isEmpty()) {
                aboTemp = abo;
            }

            if (rh != null && !rh.isEmpty()) {
                rhTemp = rh;
            }


            switch (aboTemp.toUpperCase() + rhTemp.toUpperCase()) {
                case "APOS":
                    return DrawableRes.bloodTypeAPos;
                case "ANEG":
                    return DrawableRes.bloodTypeANeg;
                case "BPOS":
                    return DrawableRes.bloodTypeBPos;
                case "BNEG":
                    return DrawableRes.bloodTypeBNeg;
                case "ABPOS":
                    return DrawableRes.bloodTypeABPos;
                case "ABNEG":
                    return DrawableRes.bloodTypeABNeg;
                case "OPOS":
                    return DrawableRes.bloodTypeOPos;
                case "ONEG":
                    return DrawableRes.bloodTypeONeg;

                default:
                    return DrawableRes.bloodTypeUnknown;
            }
        }

        public String getCanDonate() {
            return canDonate;
        }

        public long getCivilId() {
            return civilId;
        }

        public ArrayList<Donation> getDonations() {
            return donations;
        }

        /**
         * Returns the raw count from the JSON, which can be zero or negative, unlike
         * getNoOfDonations, which returns text and clamps.
         */
        public int getDonationsCount() {
            return noOfDonations;
        }

        public String getDonorStatusName() {
            if (donorStatusName != null && !donorStatusName.isEmpty()) {
                return donorStatusName;
            }
            return "-";
        }

        public String getFirstname() {
            return firstname;
        }

        public long getLastDonationDt() {
            return lastDonationDt;
        }

        public ArrayList<NextDonation> getNextDonations() {
            return nextDonations;
        }

        /**
         * Returns the count as text, with zero and any negative value both becoming "0": -2 gives
         * "0" and 5 gives "5".
         */
        public String getNoOfDonations() {
            if (noOfDonations > 0) {
                return String.valueOf(noOfDonations);
            }
            return "0";
        }

        public String getRh() {
            return rh;
        }

        public String getSecondname() {
            return secondname;
        }

        /**
         * Only the exact, case-sensitive name "Active" gives green. A null or empty name, "active"
         * and every other status all stay red.
         */
        public int getStatusColor() {
            int statusColor = ColorRes.colorRed;
            if (donorStatusName != null && !donorStatusName.isEmpty()) {
                switch (donorStatusName) {
                    case "Active":
                        statusColor = ColorRes.colorGreen;
                        break;
                    default:
                        statusColor = ColorRes.colorRed;
                }
            }
            return statusColor;
        }

        public String getThirdname() {
            return thirdname;
        }

        public String getTribe() {
            return tribe;
        }
    }

    /**
     * Maps a donation status to the colour and icon of its side strip. A null name is taken as
     * "", so it gets the default colour and icon.
     */
    public class DonationStatusSideLayout {
        private final String donationStatName;

        public DonationStatusSideLayout(String donationStatName) {
            this.donationStatName = donationStatName == null ? "" : donationStatName;
        }

        /**
         * Pending, Started Bleeding and Finished Bleeding share blue and Deferred is red. Every
         * other name, including "Accepted" and the "" stored for a null, falls to grey.
         */
        public int getSideLayoutBackgroundColor() {
            int sideLayoutBackgroundColor = ColorRes.colorGrey;
            switch (donationStatName) {
                case "Pending":
                    sideLayoutBackgroundColor = ColorRes.colorBlue;
                    break;
                case "Deferred":
                    sideLayoutBackgroundColor = ColorRes.colorRed;
                    break;
                case "Started Bleeding":
                    sideLayoutBackgroundColor = ColorRes.colorBlue;
                    break;
                case "Finished Bleeding":
                    sideLayoutBackgroundColor = ColorRes.colorBlue;
                    break;

                default:
                    sideLayoutBackgroundColor = ColorRes.colorGrey;
                    break;
            }
            return sideLayoutBackgroundColor;
        }

        /**
         * The three in-progress states get the bleeding icon. Deferred and every unmatched name
         * get the deferred icon, so an unknown status shows the same icon as a deferral but on
         * grey.
         */
        public int getSideLayoutIcon() {
            int icon = DrawableRes.iconDeferred;
            switch (donationStatName) {
                case "Deferred":
                    icon = DrawableRes.iconDeferred;
                    break;
                case "Pending":
                    icon = DrawableRes.iconBleeding;
                    break;
                case "Started Bleeding":
                    icon = DrawableRes.iconBleeding;
                    break;
                case "Finished Bleeding":
                    icon = DrawableRes.iconBleeding;
                    break;


                default:
                    icon = DrawableRes.iconDeferred;
                    break;
            }
            return icon;
        }
    }

    /**
     * Styling for one donation type. The names must match the server text exactly, including the
     * two spaces after "Apheresis" in the red cells and plasma types. A null name is taken as "",
     * so it gets the defaults.
     */
    public class DonationTypeImage {
        private final String donationTypeImageName;

        public DonationTypeImage(String donationTypeImageName) {
            this.donationTypeImageName = donationTypeImageName == null ? "" : donationTypeImageName;
        }

        /**
         * Whole Blood and red cells get red text, platelets and plasma get orange, and any other
         * name gets the default colour.
         */
        public int getDonationTextColor() {
            int textColor = ColorRes.colorDefault;
            switch (donationTypeImageName) {
                case "Whole Blood":
                    textColor = ColorRes.colorRed;
                    break;
                case "Apheresis Platelets":
                    textColor = ColorRes.colorOrange;
                    break;
                case "Apheresis  Red Cells":
                    textColor = ColorRes.colorRed;
                    break;
                case "Apheresis  Fresh Frozen Plasma":
                    textColor = ColorRes.colorOrange;
                    break;

                default:
                    textColor = ColorRes.colorDefault;
                    break;
            }
            return textColor;
        }

        /**
         * Returns a drawable id, not a colour. Whole blood and red cells share the red-cells
         * background, and platelets and plasma share the apheresis background.
         */
        public int getDonationTypeBackgroundColor() {
            int backgroundColor = DrawableRes.backgroundDefault;
            switch (donationTypeImageName) {
                case "Whole Blood":
                    backgroundColor = DrawableRes.backgroundRedCells;
                    break;
                case "Apheresis Platelets":
                    backgroundColor = DrawableRes.backgroundApheresis;
                    break;
                case "Apheresis  Red Cells":
                    backgroundColor = DrawableRes.backgroundRedCells;
                    break;
                case "Apheresis  Fresh Frozen Plasma":
                    backgroundColor = DrawableRes.backgroundApheresis;
                    break;

                default:
                    backgroundColor = DrawableRes.backgroundDefault;
                    break;
            }
            return backgroundColor;
        }

        /**
         * An unmatched name falls back to the whole-blood image, so an unknown type shows that
         * image but with the default text colour and background from the two methods above.
         */
        public int getDonationTypeImageDrawable() {
            int imgRes = DrawableRes.imageWholeBlood;
            switch (donationTypeImageName) {
                case "Whole Blood":
                    imgRes = DrawableRes.imageWholeBlood;
                    break;
                case "Apheresis Platelets":
                    imgRes = DrawableRes.imagePlatelets;
                    break;
                case "Apheresis  Red Cells":
                    imgRes = DrawableRes.imageRedCells;
                    break;
                case "Apheresis  Fresh Frozen Plasma":
                    imgRes = DrawableRes.imagePlasma;
                    break;

                default:
                    imgRes = DrawableRes.imageWholeBlood;
            }
            return imgRes;
        }
    }

    /**
     * Its strings are the same literals the switches in this file compare against, double spaces
     * included, so changing one side without the other breaks the match.
     */
    public enum DonationTypeNameEnum {
        WHOLE_BLOOD("Whole Blood"),
        PLATELETS("Apheresis Platelets"),
        RED_CELLS("Apheresis  Red Cells"),
        PLASMA("Apheresis  Fresh Frozen Plasma");

        String thisValue;

        DonationTypeNameEnum(String thisValue) {
            this.thisValue = thisValue;
        }
    }

    /**
     * The *Ar getters fall back to the plain field when the Arabic one is null or empty, but not
     * all of them end in a non-null placeholder.
     */
    public class Donation implements Serializable {
        @SerializedName("bloodBankName")
        private String bloodBankName;
        @SerializedName("bloodBankNameAr")
        private String bloodBankNameAr;
        @SerializedName("campName")
        private String campName;
        @SerializedName("campNameAr")
        private String campNameAr;
        @SerializedName("deferralReason")
        private String deferralReason;
        @SerializedName("deferralReasonAr")
        private String deferralReasonAr;
        @SerializedName("donationDate")
        private long donationDate;
        @SerializedName("donationStatusName")
        private String donationStatusName;
        @SerializedName("donationTypeName")
        private String donationTypeName;

        public String getBloodBankName() {
            return bloodBankName;
        }

        /**
         * Falls back to the raw bloodBankName, so it returns null when both names are missing.
         */
        public String getBloodBankNameAr() {
            if (bloodBankNameAr != null && !bloodBankNameAr.isEmpty()) {
                return bloodBankNameAr;
            }
            return bloodBankName;
        }

        /**
         * Uses "----" as its placeholder, unlike the "-" that the status getters in this file
         * return.
         */
        public String getCampName() {
            if (campName != null && !TextUtils.isEmpty(campName)) {
                return campName;
            }
            return "----";
        }

        /**
         * Goes through getCampName, so it never returns null: first the Arabic name, then the
         * plain name, then "----".
         */
        public String getCampNameAr() {
            if (campNameAr != null && !TextUtils.isEmpty(campNameAr)) {
                return campNameAr;
            }
            return getCampName();
        }

        public String getDeferralReason() {
            return deferralReason;
        }

        /**
         * Unlike getCampNameAr, it ends at the raw English reason, so it returns null when both
         * reasons are missing.
         */
        public String getDeferralReasonAr() {
            if (deferralReasonAr != null && !TextUtils.isEmpty(deferralReasonAr)) {
                return deferralReasonAr;
            }
            return getDeferralReason();

        }

        public long getDonationDate() {
            return donationDate;
        }

        /**
         * android.text.format.DateFormat formats the millisecond timestamp in the device's default
         * time zone, so the day can differ from the server's near midnight. "dd" zero-pads, so the
         * 5th gives "05".
         */
        public String getDonationDay() {
            return (String) DateFormat.format("dd", donationDate);
        }

        /**
         * "MMM" gives the short month name in the default locale, so the text changes with the
         * device language.
         */
        public String getDonationMonth() {
            return (String) DateFormat.format("MMM", donationDate);
        }

        /**
         * Passes the raw name, so a null status maps to "" and gets the grey colour and deferred
         * icon, whereas getDonationStatusName would show "-".
         */
        public DonationStatusSideLayout getDonationStatusLayout() {
            return new DonationStatusSideLayout(donationStatusName);
        }

        public String getDonationStatusName() {
            if (donationStatusName != null && !donationStatusName.isEmpty()) {
                return donationStatusName;
            }
            return "-";
        }

        public DonationTypeImage getDonationTypeImage() {
            return new DonationTypeImage(donationTypeName);

        }

        /**
         * Returns a string resource id rather than text. A null, empty or unmatched type name
         * gives the "other" id.
         */
        public int getDonationTypeName() {
            int typeNameId = StringRes.donationTypeOther;
            if (donationTypeName != null && !donationTypeName.isEmpty()) {
                switch (donationTypeName) {
                    case "Apheresis Platelets":
                        typeNameId = StringRes.donationTypePlatelets;
                        break;

                    case "Apheresis  Red Cells":
                        typeNameId = StringRes.donationTypeRedCells;
                        break;

                    case "Apheresis  Fresh Frozen Plasma":
                        typeNameId = StringRes.donationTypePlasma;
                        break;

                    case "Whole Blood":
                        typeNameId = StringRes.donationTypeWholeBlood;
                        break;

                    default:
                        break;
                }

            }
            return typeNameId;
        }

        public String getDonationYear() {
            return (String) DateFormat.format("yyyy", donationDate);
        }

        /**
         * Prefers the Arabic reason, then the English one. When both are null or empty the
         * TextView is not touched at all, so its visibility and text must already be set by the
         * caller.
         */
        public void setDeferralReasonArVisibility(TextView tvDeferralValue) {
            if (deferralReasonAr != null && !deferralReasonAr.isEmpty()) {
                tvDeferralValue.setVisibility(View.VISIBLE);
                tvDeferralValue.setText(deferralReasonAr);
            } else {
                if (deferralReason != null && !deferralReason.isEmpty()) {
                    tvDeferralValue.setVisibility(View.VISIBLE);
                    tvDeferralValue.setText(deferralReason);
                }
            }
        }

        /**
         * Follows the same rule without the Arabic step. With no reason, the TextView keeps
         * whatever visibility and text it had, which matters if the same view showed an earlier
         * donation.
         */
        public void setDeferralReasonVisibility(TextView tvDeferralValue) {

            if (deferralReason != null && !deferralReason.isEmpty()) {
                tvDeferralValue.setVisibility(View.VISIBLE);
                tvDeferralValue.setText(deferralReason);
            }
        }

        /**
         * A null donationStatusName shows the layout. The match is exact and case-sensitive, so
         * only "Accepted" hides the layout.
         */
        public void setSideLayoutVisibility(View layout) {
            if ("Accepted".equals(donationStatusName)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * A read-only holder whose fields read as 0 or null when their keys are missing from the JSON.
     */
    public class NextDonation implements Serializable {
        @SerializedName("daysAfter")
        private long daysAfter;
        @SerializedName("donTypeCode")
        private long donTypeCode;
        @SerializedName("donTypeDesc")
        private String donTypeDesc;

        public long getDaysAfter() {
            return daysAfter;
        }

        public long getDonTypeCode() {
            return donTypeCode;
        }

        public String getDonTypeDesc() {
            return donTypeDesc;
        }
    }
}
