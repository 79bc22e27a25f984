/*
 * Serializable menu entry with an ID, a display order, names, template URLs, an icon class and a
 * module ID, built through the eight-argument constructor or from JSON by Gson. Text getters never
 * return null: plain fields read as "" when missing, and each Nls field falls back to its plain
 * counterpart. A caller can therefore ask for the Nls value and still get text when only the plain
 * one was supplied. Setters store raw values, and this normalization happens on every read.
 */
package om.gov.moh.phr.apimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SideMenuItem implements Serializable {

    @SerializedName("menuId")
    private int menuId;

    @SerializedName("menuName")
    private String menuName;

    @SerializedName("menuNameNls")
    private String menuNameNls;

    @SerializedName("templateUrl")
    private String templateUrl;

    @SerializedName("templateUrlNls")
    private String templateUrlNls;

    @SerializedName("iconClass")
    private String iconClass;

    @SerializedName("displayOrder")
    private int displayOrder;

    @SerializedName("moduleId")
    private String moduleId;

    /**
     * Assigns each argument to the field of the same name without checks, so nulls are kept and
     * only replaced when read through the getters.
     */
    public SideMenuItem(int menuId, String menuName, String menuNameNls, String templateUrl, String templateUrlNls, String iconClass, int displayOrder, String moduleId) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.menuNameNls = menuNameNls;
        this.templateUrl = templateUrl;
        this.templateUrlNls = templateUrlNls;
        this.iconClass = iconClass;
        this.displayOrder = displayOrder;
        this.moduleId = moduleId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getIconClass() {
        return iconClass == null ? "" : iconClass;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        // Null and empty both yield "", so this returns either "" or a non-empty name.
        return (this.menuName == null || this.menuName.isEmpty()) ? "" : this.menuName;
    }

    public String getMenuNameNls() {
        // With menuNameNls "" and menuName "Home" this returns "Home"; with both null it returns
        // "".
        return (this.menuNameNls == null || this.menuNameNls.isEmpty()) ? getMenuName() : this.menuNameNls;
    }

    public String getModuleId() {
        return moduleId == null ? "" : moduleId;
    }

    public String getTemplateUrl() {
        return templateUrl == null ? "" : templateUrl;
    }

    public String getTemplateUrlNls() {
        // Same two-step fallback as getMenuNameNls: an empty or null templateUrlNls yields
        // getTemplateUrl(), and a null templateUrl yields "".
        return (this.templateUrlNls == null || this.templateUrlNls.isEmpty()) ? getTemplateUrl() : this.templateUrlNls;
    }

    public void setDisplayOrder(int order) {
        this.displayOrder = order;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public void setMenuId(int id) {
        this.menuId = id;
    }

    public void setMenuName(String name) {
        this.menuName = name;
    }

    public void setMenuNameNls(String name_nls) {
        this.menuNameNls = name_nls;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public void setTemplateUrlNls(String templateUrlNls) {
        this.templateUrlNls = templateUrlNls;
    }
}
