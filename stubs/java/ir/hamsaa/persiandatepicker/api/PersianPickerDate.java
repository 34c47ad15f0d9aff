// Stand-in for the Persian date picker library's date type: that library is not served by any
// Maven registry this build can use, so this small replacement carries only what the callers use.
package ir.hamsaa.persiandatepicker.api;

/** A picked date in the Persian (Jalali) calendar; month 1..12, day 1..31. */
public class PersianPickerDate {
    private final int year;
    private final int month;
    private final int day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
