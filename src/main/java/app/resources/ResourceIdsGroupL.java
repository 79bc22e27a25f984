/*
 * Exposes integer identifiers as static int fields for other code to read by name, with no methods
 * and no instances. The numeric fields carry fixed literal values, all beginning 0x7f14, declared
 * in letter order. The final fields at the end take their values from R.string instead, so they
 * track the generated table, while the literals stay as written. All shared state is these static
 * fields, initialized when the class is first used, and nothing needs to be called first.
 */
package app.resources;

import om.gov.moh.phr.R;

/**
 * It is abstract with no abstract members, so it cannot be instantiated directly and serves only
 * as a namespace, with fields read as ResourceIdsGroupL.name.
 */
public abstract class ResourceIdsGroupL {
  
  /**
   * Without final, these fields can be reassigned by any code and are not compile-time constants,
   * so they cannot be switch case labels and callers read them at run time. The whole set forms
   * one rising sequence: resLowerA to resLowerZ, then resA to resZ, then the 0 forms lowercase
   * before uppercase, and likewise for 1, 2, 3 and 4. For example, resLowerZ is 0x7f140045 and
   * resA is 0x7f140046.
   */
  public static int resA = 0x7f140046;
  /**
   * Each suffix forms its own range above the one before. The 0 forms span from 0x7f14007f at
   * resLowerA0 to 0x7f1400f8 at resZ0, and resLowerA1 at 0x7f1400fb starts the 1 range just above.
   */
  public static int resA0 = 0x7f1400c5;
  public static int resA1 = 0x7f14013a;
  public static int resA2 = 0x7f14021a;
  public static int resA3 = 0x7f14027a;
  /**
   * resA4 to resQ4 are the highest values in the class, running from 0x7f1402e6 to 0x7f140309 at
   * resQ4. They sit directly above resLowerZ4 at 0x7f1402e5.
   */
  public static int resA4 = 0x7f1402e6;
  public static int resB = 0x7f140047;
  public static int resB0 = 0x7f1400c6;
  public static int resB1 = 0x7f14013b;
  public static int resB2 = 0x7f14021c;
  public static int resB3 = 0x7f14027c;
  public static int resB4 = 0x7f1402e7;
  public static int resC = 0x7f140048;
  public static int resC0 = 0x7f1400c7;
  public static int resC1 = 0x7f14013c;
  public static int resC2 = 0x7f14021d;
  public static int resC3 = 0x7f14027d;
  public static int resC4 = 0x7f1402e9;
  public static int resD = 0x7f140049;
  public static int resD0 = 0x7f1400c9;
  public static int resD1 = 0x7f14013d;
  public static int resD2 = 0x7f14021e;
  public static int resD3 = 0x7f140280;
  public static int resD4 = 0x7f1402eb;
  public static int resE = 0x7f14004a;
  public static int resE0 = 0x7f1400cb;
  public static int resE1 = 0x7f14013e;
  public static int resE2 = 0x7f14021f;
  public static int resE3 = 0x7f140283;
  public static int resE4 = 0x7f1402ec;
  /**
   * Values within a series skip numbers. resE is 0x7f14004a but resF is 0x7f14004c, so no field
   * can be derived from a neighbour by adding one.
   */
  public static int resF = 0x7f14004c;
  public static int resF0 = 0x7f1400cc;
  public static int resF1 = 0x7f140144;
  public static int resF2 = 0x7f140220;
  public static int resF3 = 0x7f140286;
  public static int resF4 = 0x7f1402f4;
  public static int resG = 0x7f140050;
  public static int resG0 = 0x7f1400cd;
  public static int resG1 = 0x7f140148;
  public static int resG2 = 0x7f140221;
  public static int resG3 = 0x7f140287;
  public static int resG4 = 0x7f1402f5;
  public static int resH = 0x7f140052;
  public static int resH0 = 0x7f1400cf;
  public static int resH1 = 0x7f140149;
  public static int resH2 = 0x7f140222;
  public static int resH3 = 0x7f14028f;
  public static int resH4 = 0x7f1402f7;
  public static int resI = 0x7f140056;
  public static int resI0 = 0x7f1400d0;
  public static int resI1 = 0x7f14014a;
  public static int resI2 = 0x7f140223;
  public static int resI3 = 0x7f140290;
  public static int resI4 = 0x7f1402f8;
  public static int resJ = 0x7f140057;
  public static int resJ0 = 0x7f1400d2;
  public static int resJ1 = 0x7f14014b;
  public static int resJ2 = 0x7f140224;
  public static int resJ3 = 0x7f140291;
  public static int resJ4 = 0x7f1402fa;
  public static int resK = 0x7f140058;
  public static int resK0 = 0x7f1400d3;
  public static int resK1 = 0x7f14014c;
  public static int resK2 = 0x7f140225;
  public static int resK3 = 0x7f140293;
  public static int resK4 = 0x7f1402fb;
  public static int resL = 0x7f140059;
  public static int resL0 = 0x7f1400d4;
  public static int resL1 = 0x7f14014d;
  public static int resL2 = 0x7f140228;
  public static int resL3 = 0x7f140296;
  public static int resL4 = 0x7f1402fd;
  public static int resM = 0x7f14005d;
  public static int resM0 = 0x7f1400d6;
  public static int resM1 = 0x7f140150;
  public static int resM2 = 0x7f140229;
  public static int resM3 = 0x7f14029b;
  public static int resM4 = 0x7f140304;
  public static int resN = 0x7f140064;
  public static int resN0 = 0x7f1400d8;
  public static int resN1 = 0x7f140162;
  public static int resN2 = 0x7f14022a;
  public static int resN3 = 0x7f14029c;
  public static int resN4 = 0x7f140305;
  public static int resO = 0x7f140065;
  public static int resO0 = 0x7f1400db;
  /**
   * resO1, at 0x7f1401a1, lies 63 above resN1 at 0x7f140162, which shows how far apart
   * neighbouring letters in one series can be.
   */
  public static int resO1 = 0x7f1401a1;
  public static int resO2 = 0x7f14022b;
  public static int resO3 = 0x7f14029d;
  public static int resO4 = 0x7f140307;
  public static int resP = 0x7f140068;
  public static int resP0 = 0x7f1400dd;
  public static int resP1 = 0x7f1401a2;
  public static int resP2 = 0x7f140238;
  public static int resP3 = 0x7f1402a1;
  public static int resP4 = 0x7f140308;
  public static int resQ = 0x7f140070;
  public static int resQ0 = 0x7f1400de;
  public static int resQ1 = 0x7f1401a4;
  public static int resQ2 = 0x7f14023e;
  public static int resQ3 = 0x7f1402a2;
  public static int resQ4 = 0x7f140309;
  /**
   * From resR to resZ, each letter has only the plain form and suffixes 0 to 3. The 4 suffix stops
   * at resQ4, giving 17 uppercase 4 fields against 26 lowercase ones.
   */
  public static int resR = 0x7f140071;
  public static int resR0 = 0x7f1400e3;
  public static int resR1 = 0x7f1401a6;
  public static int resR2 = 0x7f14023f;
  public static int resR3 = 0x7f1402a3;
  public static int resS = 0x7f140075;
  public static int resS0 = 0x7f1400e5;
  public static int resS1 = 0x7f1401a7;
  public static int resS2 = 0x7f140241;
  public static int resS3 = 0x7f1402a4;
  public static int resT = 0x7f140076;
  public static int resT0 = 0x7f1400e6;
  public static int resT1 = 0x7f1401ea;
  public static int resT2 = 0x7f140242;
  public static int resT3 = 0x7f1402a5;
  public static int resU = 0x7f140079;
  public static int resU0 = 0x7f1400e7;
  public static int resU1 = 0x7f1401ed;
  public static int resU2 = 0x7f140243;
  public static int resU3 = 0x7f1402ab;
  public static int resV = 0x7f14007a;
  public static int resV0 = 0x7f1400e8;
  public static int resV1 = 0x7f1401ee;
  public static int resV2 = 0x7f140244;
  public static int resV3 = 0x7f1402ac;
  public static int resW = 0x7f14007b;
  public static int resW0 = 0x7f1400e9;
  public static int resW1 = 0x7f1401ef;
  public static int resW2 = 0x7f140245;
  public static int resW3 = 0x7f1402ad;
  public static int resX = 0x7f14007c;
  public static int resX0 = 0x7f1400f2;
  public static int resX1 = 0x7f1401f0;
  public static int resX2 = 0x7f140246;
  public static int resX3 = 0x7f1402ae;
  public static int resY = 0x7f14007d;
  public static int resY0 = 0x7f1400f3;
  public static int resY1 = 0x7f1401f4;
  public static int resY2 = 0x7f140247;
  public static int resY3 = 0x7f1402b0;
  public static int resZ = 0x7f14007e;
  public static int resZ0 = 0x7f1400f8;
  public static int resZ1 = 0x7f1401f7;
  public static int resZ2 = 0x7f14024b;
  /**
   * resZ3, at 0x7f1402b2, closes the uppercase 3 series. The next value in the rising order is
   * resLowerA4 at 0x7f1402b3.
   */
  public static int resZ3 = 0x7f1402b2;
  /**
   * The lowercase block holds the lowest values of each series, and resLowerA at 0x7f140000 is the
   * smallest in the class. Every lowercase letter has all six forms, plain and 0 to 4, making 156
   * fields against 147 uppercase ones.
   */
  public static int resLowerA = 0x7f140000;
  public static int resLowerA0 = 0x7f14007f;
  public static int resLowerA1 = 0x7f1400fb;
  public static int resLowerA2 = 0x7f1401f9;
  public static int resLowerA3 = 0x7f14024e;
  public static int resLowerA4 = 0x7f1402b3;
  public static int resLowerB = 0x7f140001;
  public static int resLowerB0 = 0x7f140080;
  public static int resLowerB1 = 0x7f1400fd;
  public static int resLowerB2 = 0x7f1401fa;
  public static int resLowerB3 = 0x7f14024f;
  public static int resLowerB4 = 0x7f1402b4;
  /**
   * The plain lowercase series jumps by 28 here, from 0x7f140001 at resLowerB to 0x7f14001d.
   */
  public static int resLowerC = 0x7f14001d;
  public static int resLowerC0 = 0x7f140081;
  public static int resLowerC1 = 0x7f1400fe;
  public static int resLowerC2 = 0x7f1401fb;
  public static int resLowerC3 = 0x7f140250;
  public static int resLowerC4 = 0x7f1402b8;
  public static int resLowerD = 0x7f140020;
  public static int resLowerD0 = 0x7f140085;
  public static int resLowerD1 = 0x7f140100;
  public static int resLowerD2 = 0x7f140201;
  public static int resLowerD3 = 0x7f140252;
  public static int resLowerD4 = 0x7f1402bb;
  public static int resLowerE = 0x7f140021;
  public static int resLowerE0 = 0x7f140086;
  /**
   * resLowerE1, at 0x7f14010c, is 12 above resLowerD1 at 0x7f140100.
   */
  public static int resLowerE1 = 0x7f14010c;
  public static int resLowerE2 = 0x7f140202;
  public static int resLowerE3 = 0x7f140253;
  public static int resLowerE4 = 0x7f1402bf;
  public static int resLowerF = 0x7f140023;
  public static int resLowerF0 = 0x7f140087;
  public static int resLowerF1 = 0x7f14010f;
  public static int resLowerF2 = 0x7f140203;
  public static int resLowerF3 = 0x7f140256;
  public static int resLowerF4 = 0x7f1402c0;
  public static int resLowerG = 0x7f140024;
  public static int resLowerG0 = 0x7f14008d;
  public static int resLowerG1 = 0x7f140118;
  public static int resLowerG2 = 0x7f140204;
  public static int resLowerG3 = 0x7f140259;
  public static int resLowerG4 = 0x7f1402c1;
  public static int resLowerH = 0x7f140025;
  public static int resLowerH0 = 0x7f1400a0;
  public static int resLowerH1 = 0x7f140119;
  public static int resLowerH2 = 0x7f140206;
  public static int resLowerH3 = 0x7f14025c;
  public static int resLowerH4 = 0x7f1402c4;
  public static int resLowerI = 0x7f140029;
  public static int resLowerI0 = 0x7f1400a1;
  public static int resLowerI1 = 0x7f14011a;
  public static int resLowerI2 = 0x7f140207;
  public static int resLowerI3 = 0x7f14025d;
  public static int resLowerI4 = 0x7f1402c5;
  public static int resLowerJ = 0x7f14002a;
  public static int resLowerJ0 = 0x7f1400a2;
  public static int resLowerJ1 = 0x7f14011b;
  public static int resLowerJ2 = 0x7f140208;
  public static int resLowerJ3 = 0x7f14025e;
  public static int resLowerJ4 = 0x7f1402c6;
  public static int resLowerK = 0x7f14002b;
  public static int resLowerK0 = 0x7f1400a4;
  public static int resLowerK1 = 0x7f14011c;
  public static int resLowerK2 = 0x7f140209;
  public static int resLowerK3 = 0x7f14025f;
  public static int resLowerK4 = 0x7f1402ca;
  public static int resLowerL = 0x7f14002f;
  public static int resLowerL0 = 0x7f1400a5;
  public static int resLowerL1 = 0x7f14011e;
  public static int resLowerL2 = 0x7f14020a;
  public static int resLowerL3 = 0x7f140260;
  public static int resLowerL4 = 0x7f1402cb;
  public static int resLowerM = 0x7f140030;
  public static int resLowerM0 = 0x7f1400a6;
  public static int resLowerM1 = 0x7f140120;
  public static int resLowerM2 = 0x7f14020b;
  public static int resLowerM3 = 0x7f140261;
  public static int resLowerM4 = 0x7f1402ce;
  public static int resLowerN = 0x7f140031;
  public static int resLowerN0 = 0x7f1400a8;
  public static int resLowerN1 = 0x7f140126;
  public static int resLowerN2 = 0x7f14020c;
  public static int resLowerN3 = 0x7f140262;
  public static int resLowerN4 = 0x7f1402d1;
  public static int resLowerO = 0x7f140034;
  public static int resLowerO0 = 0x7f1400a9;
  public static int resLowerO1 = 0x7f140127;
  public static int resLowerO2 = 0x7f14020d;
  public static int resLowerO3 = 0x7f140263;
  public static int resLowerO4 = 0x7f1402d2;
  public static int resLowerP = 0x7f140036;
  public static int resLowerP0 = 0x7f1400aa;
  public static int resLowerP1 = 0x7f140128;
  public static int resLowerP2 = 0x7f14020e;
  public static int resLowerP3 = 0x7f140264;
  public static int resLowerP4 = 0x7f1402d5;
  public static int resLowerQ = 0x7f140037;
  public static int resLowerQ0 = 0x7f1400ab;
  public static int resLowerQ1 = 0x7f140129;
  public static int resLowerQ2 = 0x7f14020f;
  public static int resLowerQ3 = 0x7f140265;
  public static int resLowerQ4 = 0x7f1402d7;
  public static int resLowerR = 0x7f140038;
  public static int resLowerR0 = 0x7f1400ac;
  public static int resLowerR1 = 0x7f14012a;
  public static int resLowerR2 = 0x7f140210;
  public static int resLowerR3 = 0x7f140269;
  public static int resLowerR4 = 0x7f1402d8;
  public static int resLowerS = 0x7f14003b;
  public static int resLowerS0 = 0x7f1400ae;
  public static int resLowerS1 = 0x7f14012b;
  public static int resLowerS2 = 0x7f140211;
  public static int resLowerS3 = 0x7f14026b;
  public static int resLowerS4 = 0x7f1402da;
  public static int resLowerT = 0x7f14003e;
  public static int resLowerT0 = 0x7f1400b5;
  public static int resLowerT1 = 0x7f140131;
  public static int resLowerT2 = 0x7f140212;
  public static int resLowerT3 = 0x7f140271;
  public static int resLowerT4 = 0x7f1402dc;
  public static int resLowerU = 0x7f14003f;
  public static int resLowerU0 = 0x7f1400b6;
  public static int resLowerU1 = 0x7f140132;
  public static int resLowerU2 = 0x7f140213;
  public static int resLowerU3 = 0x7f140272;
  public static int resLowerU4 = 0x7f1402de;
  public static int resLowerV = 0x7f140040;
  public static int resLowerV0 = 0x7f1400b9;
  public static int resLowerV1 = 0x7f140134;
  public static int resLowerV2 = 0x7f140214;
  public static int resLowerV3 = 0x7f140273;
  public static int resLowerV4 = 0x7f1402df;
  public static int resLowerW = 0x7f140042;
  public static int resLowerW0 = 0x7f1400ba;
  public static int resLowerW1 = 0x7f140135;
  public static int resLowerW2 = 0x7f140216;
  public static int resLowerW3 = 0x7f140275;
  public static int resLowerW4 = 0x7f1402e1;
  public static int resLowerX = 0x7f140043;
  public static int resLowerX0 = 0x7f1400bd;
  public static int resLowerX1 = 0x7f140136;
  public static int resLowerX2 = 0x7f140217;
  public static int resLowerX3 = 0x7f140276;
  public static int resLowerX4 = 0x7f1402e2;
  public static int resLowerY = 0x7f140044;
  public static int resLowerY0 = 0x7f1400c3;
  public static int resLowerY1 = 0x7f140138;
  public static int resLowerY2 = 0x7f140218;
  public static int resLowerY3 = 0x7f140277;
  public static int resLowerY4 = 0x7f1402e4;
  public static int resLowerZ = 0x7f140045;
  public static int resLowerZ0 = 0x7f1400c4;
  public static int resLowerZ1 = 0x7f140139;
  public static int resLowerZ2 = 0x7f140219;
  public static int resLowerZ3 = 0x7f140279;
  /**
   * resLowerZ4, at 0x7f1402e5, is the last field declared but not the largest. resA4 to resQ4,
   * declared near the top, carry the sequence on from 0x7f1402e6.
   */
  public static int resLowerZ4 = 0x7f1402e5;
  

    // named resources, aliasing the generated R
    public static final int activeScheduleButtonText = R.string.active_schedule_button_text;
    /**
     * Each alias is static final and takes its value from the R.string field whose snake_case name
     * matches its own in camelCase, so appointment_channel_description becomes
     * appointmentChannelDescription. If that R field is a compile-time constant, the compiler
     * copies its value here and into callers at build time; otherwise it is read when this class
     * initializes. The aliases are listed in alphabetical order.
     */
    public static final int appointmentChannelDescription = R.string.appointment_channel_description;
    /**
     * Name and description entries come in pairs that share a prefix. appointmentChannel,
     * chatChannel, labChannel and virtualAppointmentChannel each have both.
     */
    public static final int appointmentChannelName = R.string.appointment_channel_name;
    public static final int appointmentDescription = R.string.appointment_description;
    public static final int appointmentErrorMessage = R.string.appointment_error_message;
    /**
     * Title and message entries pair the same way for appointmentError, selectDateRange and
     * unavailable.
     */
    public static final int appointmentErrorTitle = R.string.appointment_error_title;
    public static final int appointmentTitle = R.string.appointment_title;
    public static final int cancelScheduleConfirmation = R.string.cancel_schedule_confirmation;
    public static final int chatChannelDescription = R.string.chat_channel_description;
    public static final int chatChannelName = R.string.chat_channel_name;
    /**
     * Being final, these aliases cannot be reassigned, unlike the literal fields above them.
     */
    public static final int dialogButton = R.string.dialog_button;
    public static final int dialogNegativeText = R.string.dialog_negative_text;
    public static final int dialogPositiveText = R.string.dialog_positive_text;
    public static final int labChannelDescription = R.string.lab_channel_description;
    public static final int labChannelName = R.string.lab_channel_name;
    /**
     * newScheduleButtonText and activeScheduleButtonText share the same ending but sit apart,
     * because the list is sorted by full name.
     */
    public static final int newScheduleButtonText = R.string.new_schedule_button_text;
    public static final int patientListTitle = R.string.patient_list_title;
    public static final int scheduleSaveFailed = R.string.schedule_save_failed;
    public static final int selectDateRangeMessage = R.string.select_date_range_message;
    public static final int selectDateRangeTitle = R.string.select_date_range_title;
    public static final int selectPatientMessage = R.string.select_patient_message;
    public static final int selectTimeHint = R.string.select_time_hint;
    public static final int selectTimeMessage = R.string.select_time_message;
    public static final int unavailableMessage = R.string.unavailable_message;
    public static final int unavailableTitle = R.string.unavailable_title;
    public static final int virtualAppointmentChannelDescription = R.string.virtual_appointment_channel_description;
    public static final int virtualAppointmentChannelName = R.string.virtual_appointment_channel_name;
    // end of named resources
}
