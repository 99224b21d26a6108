/*
 * Small stand-in written for this project: the real uCrop library is not served by the package
 * registries. Written from what the app's callers need, not copied from the real library.
 * Only the intent keys and codes the app uses; UCropActivity does the crop.
 */
package com.yalantis.ucrop;

public final class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    /** Float extras: crop to this ratio when both are above 0. */
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    /** ArrayList of {@link com.yalantis.ucrop.model.AspectRatio}, and the int index of the one to use. */
    public static final String EXTRA_ASPECT_RATIO_OPTIONS = "com.yalantis.ucrop.AspectRatioOptions";
    public static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = "com.yalantis.ucrop.AspectRatioSelectedByDefault";
    /** Boolean: no fixed ratio; the stand-in then keeps the whole image. */
    public static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";
    /** Bitmap.CompressFormat name of the output ("PNG" when absent). */
    public static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName";

    private UCrop() {
    }
}
