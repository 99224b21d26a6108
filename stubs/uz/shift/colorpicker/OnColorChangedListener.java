/*
 * Small stand-in written for this project: the real LineColorPicker library is not served by the
 * package registries. Written from what the app's callers need, not copied from the real library.
 */
package uz.shift.colorpicker;

/** Told the colour a LineColorPicker tap selected. */
public interface OnColorChangedListener {
    void onColorChanged(int c);
}
