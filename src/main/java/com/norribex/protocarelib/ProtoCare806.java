/*
 * Holds one decoded thermometer reading, built from a frame string or from its bytes. Both
 * constructors run the same DataAnalyzer checks. On success they fill in the unit, status, value
 * and the value's text forms. When any check fails they set NaN and the Not* types instead. All
 * fields are final and assigned on every constructor path, so a reading never changes after
 * construction.
 */
package com.norribex.protocarelib;

public class ProtoCare806 {

    public final TempType tempType;
    public final StatusType statusType;

    public final float tempValue;
    public final String tempValueWithString;
    public final String tempValueAndUnitWithString;

    public enum TempType {
        /**
         * These numbers match the wire codes that GetTempType reads. NotTemp's -1 marks an invalid
         * reading.
         */
        Celsius(0), Fahrenheit(1), NotTemp(-1);

        private final int value;

        TempType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum StatusType {
        /**
         * These numbers match the wire codes that GetStatusType reads. NotStatus's -1 marks an
         * invalid reading.
         */
        Body(0), Surface(1), NotStatus(-1);

        private final int value;

        StatusType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public ProtoCare806(String loadString) {
        String[] ldArray = DataAnalyzer.StringToList(loadString);
        // The null test must come first. The length check inside CheckDataNotIssus must also run
        // before the code check, which indexes tokens 4 to 6.
        if (ldArray != null && DataAnalyzer.CheckDataNotIssus(ldArray)
                && DataAnalyzer.CheckSignTemptypeStatustypeIsOkey(ldArray)) {
            this.tempType = DataAnalyzer.GetTempType(ldArray[5]);
            this.statusType = DataAnalyzer.GetStatusType(ldArray[4]);

            int postive_no = DataAnalyzer.TempIsPostive(ldArray[6]);
            // Tokens 7 and 8 are not checked above. Non-hex text there gives Float.MAX_VALUE, not
            // NaN.
            float tempv = DataAnalyzer.GetTempValue(ldArray[7], ldArray[8], tempType,
                    postive_no);

            this.tempValue = tempv;
            this.tempValueWithString = Float.toString(this.tempValue);
            // Celsius gets ℃. Fahrenheit, the only other type that can pass the checks, gets ℉.
            switch (tempType) {
            case Celsius:
                this.tempValueAndUnitWithString = (tempValueWithString + "\u2103");
                break;
            default:
                this.tempValueAndUnitWithString = (tempValueWithString + "\u2109");
                break;
            }
        } else {
            this.statusType = StatusType.NotStatus;
            this.tempType = TempType.NotTemp;
            // A failed frame gets NaN and a label that shows both units.
            this.tempValue = Float.NaN;
            this.tempValueWithString = "NaN";
            this.tempValueAndUnitWithString = "NaN\u2103/\u2109";
        }
    }

    public ProtoCare806(byte[] loadbyte) {
        // Uses the platform default charset, so the bytes must be the 20 ASCII hex characters. A
        // raw 10-byte frame fails the length check.
        String loadString = new String(loadbyte);
        String[] ldArray = DataAnalyzer.StringToList(loadString);
        if (ldArray != null && DataAnalyzer.CheckDataNotIssus(ldArray)
                && DataAnalyzer.CheckSignTemptypeStatustypeIsOkey(ldArray)) {
            this.tempType = DataAnalyzer.GetTempType(ldArray[5]);
            this.statusType = DataAnalyzer.GetStatusType(ldArray[4]);

            int postive_no = DataAnalyzer.TempIsPostive(ldArray[6]);
            float tempv = DataAnalyzer.GetTempValue(ldArray[7], ldArray[8], tempType,
                    postive_no);

            this.tempValue = tempv;
            this.tempValueWithString = Float.toString(this.tempValue);
            switch (tempType) {
            case Celsius:
                this.tempValueAndUnitWithString = (tempValueWithString + "\u2103");
                break;
            default:
                this.tempValueAndUnitWithString = (tempValueWithString + "\u2109");
                break;
            }
        } else {
            // Prints which step failed: first whether the split returned null, then the header and
            // trailer check, then the code check.
            System.out.println((ldArray == null));
            if (ldArray != null) {
                System.out.println((!DataAnalyzer.CheckDataNotIssus(ldArray)));
                System.out
                        .println((!DataAnalyzer.CheckSignTemptypeStatustypeIsOkey(ldArray) ? true
                                : false));
            }

            this.statusType = StatusType.NotStatus;
            this.tempType = TempType.NotTemp;
            this.tempValue = Float.NaN;
            this.tempValueWithString = "NaN";
            this.tempValueAndUnitWithString = "NaN\u2103/\u2109";
        }
    }
}
