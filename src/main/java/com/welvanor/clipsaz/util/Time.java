package com.welvanor.clipsaz.util;

public class Time {

    /**
     * The spinner position of a duration label, read from its leading digit: 1, 2, 4, 6 and 8
     * seconds are positions 0 to 4; anything else is the first position.
     */
    public static int getPosition(String time) {
        switch (time.charAt(0)) {
            case '2':
                return 1;
            case '4':
                return 2;
            case '6':
                return 3;
            case '8':
                return 4;
            default:
                return 0;
        }
    }
}
