/*
 * Publishes integer identifiers as static int fields on a class that is never instantiated, for
 * other code to read by name. There are two kinds of field, side by side. The numeric fields carry
 * fixed literal values, every one beginning 0x7f0d. The single final alias at the end takes its
 * value from R.layout, so it follows whatever R assigns. There are no methods, and all state sits
 * in static fields set when the class is first used, so no call order applies.
 */
package app.resources;

import om.gov.moh.phr.R;

/**
 * It is abstract with no abstract members, so it cannot be instantiated directly and serves only
 * as a namespace for its static fields.
 */
public abstract class ResourceIdsGroupH {
  
  /**
   * Without final, these fields can be reassigned by any code and are not compile-time constants,
   * so they cannot be switch case labels and callers read them at run time. resA to resZ are
   * consecutive, one step per letter, from 0x7f0d0056 up to 0x7f0d006f.
   */
  public static int resA = 0x7f0d0056;
  /**
   * The suffixed forms rise by uneven gaps, so no value can be worked out from a neighbour. For
   * example, resQ0 is 0x7f0d009b but resR0 is 0x7f0d009e.
   */
  public static int resA0 = 0x7f0d008b;
  public static int resA1 = 0x7f0d011e;
  public static int resB = 0x7f0d0057;
  public static int resB0 = 0x7f0d008c;
  public static int resB1 = 0x7f0d011f;
  public static int resC = 0x7f0d0058;
  public static int resC0 = 0x7f0d008d;
  public static int resC1 = 0x7f0d0120;
  public static int resD = 0x7f0d0059;
  public static int resD0 = 0x7f0d008e;
  public static int resD1 = 0x7f0d0125;
  public static int resE = 0x7f0d005a;
  public static int resE0 = 0x7f0d008f;
  public static int resE1 = 0x7f0d0127;
  public static int resF = 0x7f0d005b;
  public static int resF0 = 0x7f0d0090;
  public static int resF1 = 0x7f0d0128;
  public static int resG = 0x7f0d005c;
  public static int resG0 = 0x7f0d0091;
  public static int resG1 = 0x7f0d0129;
  public static int resH = 0x7f0d005d;
  public static int resH0 = 0x7f0d0092;
  public static int resH1 = 0x7f0d012a;
  public static int resI = 0x7f0d005e;
  public static int resI0 = 0x7f0d0093;
  public static int resI1 = 0x7f0d012c;
  public static int resJ = 0x7f0d005f;
  public static int resJ0 = 0x7f0d0094;
  public static int resJ1 = 0x7f0d012e;
  public static int resK = 0x7f0d0060;
  public static int resK0 = 0x7f0d0095;
  public static int resK1 = 0x7f0d012f;
  public static int resL = 0x7f0d0061;
  public static int resL0 = 0x7f0d0096;
  public static int resL1 = 0x7f0d0130;
  public static int resM = 0x7f0d0062;
  public static int resM0 = 0x7f0d0097;
  public static int resM1 = 0x7f0d0131;
  public static int resN = 0x7f0d0063;
  public static int resN0 = 0x7f0d0098;
  public static int resN1 = 0x7f0d0132;
  public static int resO = 0x7f0d0064;
  public static int resO0 = 0x7f0d0099;
  public static int resO1 = 0x7f0d0135;
  public static int resP = 0x7f0d0065;
  public static int resP0 = 0x7f0d009a;
  public static int resP1 = 0x7f0d0137;
  public static int resQ = 0x7f0d0066;
  public static int resQ0 = 0x7f0d009b;
  public static int resQ1 = 0x7f0d0138;
  public static int resR = 0x7f0d0067;
  public static int resR0 = 0x7f0d009e;
  public static int resR1 = 0x7f0d0139;
  public static int resS = 0x7f0d0068;
  public static int resS0 = 0x7f0d00a1;
  public static int resS1 = 0x7f0d013a;
  /**
   * From resT onward only the plain and 0 forms exist. resS1, at 0x7f0d013a, is the largest
   * numeric value in the class.
   */
  public static int resT = 0x7f0d0069;
  public static int resT0 = 0x7f0d00a8;
  public static int resU = 0x7f0d006a;
  public static int resU0 = 0x7f0d00a9;
  public static int resV = 0x7f0d006b;
  public static int resV0 = 0x7f0d00aa;
  public static int resW = 0x7f0d006c;
  public static int resW0 = 0x7f0d00ab;
  public static int resX = 0x7f0d006d;
  public static int resX0 = 0x7f0d00ac;
  public static int resY = 0x7f0d006e;
  public static int resY0 = 0x7f0d00ad;
  public static int resZ = 0x7f0d006f;
  public static int resZ0 = 0x7f0d00ae;
  /**
   * The lowercase names hold the smallest values. Read in the order resLowerA to resLowerZ, resA
   * to resZ, resLowerA0 to resLowerZ0, resA0 to resZ0, resLowerA1 to resLowerZ1, then resA1 to
   * resS1, the values strictly increase. For example, resLowerZ is 0x7f0d0055 and resA is
   * 0x7f0d0056, and resLowerZ0 at 0x7f0d008a is followed by resA0 at 0x7f0d008b.
   */
  public static int resLowerA = 0x7f0d001c;
  public static int resLowerA0 = 0x7f0d0070;
  public static int resLowerA1 = 0x7f0d00af;
  public static int resLowerB = 0x7f0d001d;
  public static int resLowerB0 = 0x7f0d0071;
  public static int resLowerB1 = 0x7f0d00b0;
  public static int resLowerC = 0x7f0d0021;
  public static int resLowerC0 = 0x7f0d0072;
  public static int resLowerC1 = 0x7f0d00b1;
  public static int resLowerD = 0x7f0d0022;
  public static int resLowerD0 = 0x7f0d0073;
  public static int resLowerD1 = 0x7f0d00b2;
  public static int resLowerE = 0x7f0d0023;
  public static int resLowerE0 = 0x7f0d0074;
  public static int resLowerE1 = 0x7f0d00b3;
  public static int resLowerF = 0x7f0d0026;
  public static int resLowerF0 = 0x7f0d0075;
  public static int resLowerF1 = 0x7f0d00b5;
  public static int resLowerG = 0x7f0d0027;
  public static int resLowerG0 = 0x7f0d0076;
  public static int resLowerG1 = 0x7f0d00b6;
  public static int resLowerH = 0x7f0d002e;
  public static int resLowerH0 = 0x7f0d0077;
  public static int resLowerH1 = 0x7f0d00b7;
  public static int resLowerI = 0x7f0d0030;
  public static int resLowerI0 = 0x7f0d0078;
  public static int resLowerI1 = 0x7f0d00b8;
  public static int resLowerJ = 0x7f0d0032;
  public static int resLowerJ0 = 0x7f0d0079;
  public static int resLowerJ1 = 0x7f0d00b9;
  public static int resLowerK = 0x7f0d0042;
  public static int resLowerK0 = 0x7f0d007a;
  public static int resLowerK1 = 0x7f0d00ba;
  public static int resLowerL = 0x7f0d0044;
  public static int resLowerL0 = 0x7f0d007b;
  public static int resLowerL1 = 0x7f0d00bb;
  public static int resLowerM = 0x7f0d0046;
  public static int resLowerM0 = 0x7f0d007c;
  public static int resLowerM1 = 0x7f0d00bc;
  public static int resLowerN = 0x7f0d0047;
  public static int resLowerN0 = 0x7f0d007d;
  public static int resLowerN1 = 0x7f0d00bd;
  public static int resLowerO = 0x7f0d0048;
  public static int resLowerO0 = 0x7f0d007e;
  public static int resLowerO1 = 0x7f0d00be;
  public static int resLowerP = 0x7f0d0049;
  public static int resLowerP0 = 0x7f0d007f;
  public static int resLowerP1 = 0x7f0d00bf;
  public static int resLowerQ = 0x7f0d004a;
  public static int resLowerQ0 = 0x7f0d0080;
  public static int resLowerQ1 = 0x7f0d00c0;
  public static int resLowerR = 0x7f0d004d;
  public static int resLowerR0 = 0x7f0d0081;
  public static int resLowerR1 = 0x7f0d00c1;
  public static int resLowerS = 0x7f0d004e;
  public static int resLowerS0 = 0x7f0d0082;
  public static int resLowerS1 = 0x7f0d00c2;
  public static int resLowerT = 0x7f0d004f;
  public static int resLowerT0 = 0x7f0d0083;
  /**
   * The lowercase 1 series jumps here by 68, from 0x7f0d00c2 at resLowerS1 to 0x7f0d0106.
   */
  public static int resLowerT1 = 0x7f0d0106;
  public static int resLowerU = 0x7f0d0050;
  public static int resLowerU0 = 0x7f0d0084;
  public static int resLowerU1 = 0x7f0d0116;
  public static int resLowerV = 0x7f0d0051;
  public static int resLowerV0 = 0x7f0d0085;
  public static int resLowerV1 = 0x7f0d0117;
  public static int resLowerW = 0x7f0d0052;
  public static int resLowerW0 = 0x7f0d0086;
  public static int resLowerW1 = 0x7f0d0118;
  public static int resLowerX = 0x7f0d0053;
  public static int resLowerX0 = 0x7f0d0088;
  public static int resLowerX1 = 0x7f0d011b;
  public static int resLowerY = 0x7f0d0054;
  public static int resLowerY0 = 0x7f0d0089;
  public static int resLowerY1 = 0x7f0d011c;
  public static int resLowerZ = 0x7f0d0055;
  public static int resLowerZ0 = 0x7f0d008a;
  /**
   * resLowerZ1, at 0x7f0d011d, sits just below resA1 at 0x7f0d011e. The final alias after it is
   * assigned from R.layout.save_blood_donation_appointment_dialog, its name being that field in
   * camelCase. If the R field is a compile-time constant, the compiler copies it in at build time;
   * otherwise it is read when this class initializes.
   */
  public static int resLowerZ1 = 0x7f0d011d;
  

    // named resources, aliasing the generated R
    public static final int saveBloodDonationAppointmentDialog = R.layout.save_blood_donation_appointment_dialog;
    // end of named resources
}
