package com.ss.union.gamecommon.model;

/**
 * A calendar date of the game's privacy policy (update or validity date).
 */
public class PrivacyTime {

    /**
     * The constructor keeps the values as given and checks no range.
     */
    private final int year;
    private final int month;
    private final int day;

    public PrivacyTime(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
