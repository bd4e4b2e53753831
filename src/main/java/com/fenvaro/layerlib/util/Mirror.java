/*
 * Names the four mirror settings, each paired with a one-character code, and maps such a code back
 * to its constant.
 */
package com.fenvaro.layerlib.util;

public enum Mirror {
    NONE('N'),
    VERTICAL('V'),
    HORIZONTAL('H'),
    BOTH('B');

    public char mValue;

    Mirror(char value) {
        mValue = value;
    }

    /**
     * Matching is case-sensitive; any char other than 'N', 'V', 'H' or 'B' gives null, which
     * callers must handle.
     */
    public static Mirror fromValue(char value) {
        switch (value) {
            case 'N':
                return NONE;
            case 'V':
                return VERTICAL;
            case 'H':
                return HORIZONTAL;
            case 'B':
                return BOTH;
            default:
                return null;
        }
    }

    public char value() {
        return mValue;
    }

}
