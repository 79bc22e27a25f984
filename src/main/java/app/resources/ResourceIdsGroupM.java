/*
 * Holds ten mutable int fields, all beginning 0x7f15, whose values rise from resLowerA to
 * resLowerJ. They are followed by final aliases taken from R.style.
 */
package app.resources;

import om.gov.moh.phr.R;

public abstract class ResourceIdsGroupM {
  
  public static int resLowerA = 0x7f15000e;
  public static int resLowerB = 0x7f150136;
  public static int resLowerC = 0x7f150138;
  public static int resLowerD = 0x7f15013e;
  public static int resLowerE = 0x7f150140;
  public static int resLowerF = 0x7f150142;
  public static int resLowerG = 0x7f150143;
  public static int resLowerH = 0x7f150169;
  public static int resLowerI = 0x7f15023b;
  public static int resLowerJ = 0x7f1504ab;
  

    // named resources, aliasing the generated R
    public static final int datePickerTheme = R.style.date_picker_theme;
    /**
     * Alias names are the R.style field names in camelCase, so dialog_button_appearance becomes
     * dialogButtonAppearance.
     */
    public static final int dialogButtonAppearance = R.style.dialog_button_appearance;
    public static final int dialogMessageAppearance = R.style.dialog_message_appearance;
    // end of named resources
}
