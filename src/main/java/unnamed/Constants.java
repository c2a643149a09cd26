/*
 * Holds compile-time constants, mostly small byte codes, sizes and limits along with a few
 * strings, a delay and a flag. Several names share a value, such as two holding 2 and three
 * holding 3. maxSafeLong is 2^62 - 1, half of Long.MAX_VALUE rounded down. Because these are
 * static final primitives and strings, the compiler copies their values into any class that uses
 * them, so a change here takes effect only where that code is recompiled.
 */
package unnamed;

public class Constants {
    public static final byte stateCodeTwoA = 2;
    public static final byte stateCodeTwoB = 2;
    public static final byte sizeEight = 8;
    public static final long maxSafeLong = 4611686018427387903L;
    public static final byte levelOne = 1;
    public static final byte levelZero = 0;
    public static final byte sizeFour = 4;
    public static final byte sizeFourB = 4;
    public static final byte indexTwo = 2;
    public static final byte indexSeven = 7;
    public static final byte indexFive = 5;
    public static final String emptyText = "";
    public static final byte indexSix = 6;
    public static final byte indexSevenB = 7;
    public static final byte indexSixB = 6;
    public static final byte indexFourB = 4;
    public static final int limitNineteen = 19;
    public static final byte levelOneB = 1;
    public static final byte levelThree = 3;
    public static final byte levelOneC = 1;
    public static final byte levelZeroB = 0;
    public static final byte indexSixC = 6;
    public static final byte levelThreeB = 3;
    public static final byte indexFiveB = 5;
    public static final long delayMillis = 250L;
    public static final int limitTwentySix = 26;
    public static final byte levelZeroC = 0;
    public static final byte indexFiveC = 5;
    public static final boolean debugFlag = false;
    public static final String devTag = "[DEV]";
    public static final byte levelThreeC = 3;
    public static final int limitEight = 8;
    public static final int limitTen = 10;
    public static final int limitEighteen = 18;
}
