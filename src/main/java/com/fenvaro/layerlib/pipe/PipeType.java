/*
 * Lists pipe kinds, each tied to a fixed integer code that getValue returns.
 */
package com.fenvaro.layerlib.pipe;

import java.util.concurrent.atomic.AtomicInteger;

public enum PipeType {

    Icon(2),
    Preview(3),
    Final(4),
    Extend(5);

    private final int mValue;
    private AtomicInteger mProcessCount = new AtomicInteger(0);


    PipeType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
