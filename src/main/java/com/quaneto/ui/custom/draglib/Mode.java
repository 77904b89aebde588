/*
 * Drag modes with stored int values, so a mode can be read from a layout attribute. contains tells
 * whether a mode allows a given drag direction.
 */
package com.quaneto.ui.custom.draglib;

public enum Mode {
    Disable(-1), Never(0), Both(1), Start(2), End(3), Fake(4);
    int value;

    Mode(int value) {
        this.value = value;
    }

    /**
     * Maps a stored value back to its mode; any unknown value gives Both.
     */
    static Mode getMode(int value) {
        switch (value) {
            case -1:
                return Disable;
            case 0:
                return Never;
            case 1:
                return Both;
            case 2:
                return Start;
            case 3:
                return End;
            case 4:
                return Fake;
        }
        return Both;
    }

    /**
     * Disable contains no mode. Both, Never and Fake contain every mode. Start and End contain
     * only themselves.
     */
    boolean contains(Mode mode) {
        return this == Disable ? false
                : this == Both || this == Never || this == Fake ? true
                : this == mode;
    }
}
