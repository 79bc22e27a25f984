/*
 * Holds three public boxed Integer constants with the values 0, 1 and 2.
 */
package app.network;

public abstract class CallStateCodes {
    public static final Integer CODE_0 = 0;
    public static final Integer CODE_1 = 1;
    public static final Integer CODE_2 = 2;
}
