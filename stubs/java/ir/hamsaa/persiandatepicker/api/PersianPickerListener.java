// Stand-in for the Persian date picker library's listener: that library is not served by any
// Maven registry this build can use, so this small replacement carries only what the callers use.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    /** The user confirmed a date with the positive button. */
    void onDateSelected(PersianPickerDate persianPickerDate);

    /** The dialog closed without a date: negative button, back or touch outside. */
    void onDismissed();
}
