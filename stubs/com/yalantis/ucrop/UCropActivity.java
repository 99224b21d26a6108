/*
 * Small stand-in written for this project: the real uCrop library is not served by the package
 * registries. Written from what the app's callers need, not copied from the real library.
 * No crop UI: onCreate reads the input Uri, cuts the centred part of the requested ratio, writes
 * it to the output Uri and finishes with RESULT_OK (EXTRA_OUTPUT_URI) or UCrop.RESULT_ERROR
 * (EXTRA_ERROR). Ratio: AspectRatioX/Y when both > 0, else the whole image for FreeStyleCrop,
 * else the AspectRatioOptions entry at AspectRatioSelectedByDefault, else the whole image.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCropActivity extends Activity {
    /** Longest side decoded; bigger inputs are sampled down. */
    private static final int MAX_SIDE = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (input == null || output == null) {
                throw new IllegalArgumentException("input and output Uri are required");
            }
            Bitmap source = decode(input);
            float[] ratio = requestedRatio(intent);
            Bitmap result = ratio == null ? source : cropCentre(source, ratio[0], ratio[1]);
            write(result, output, format(intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME)));

            ImageView view = new ImageView(this);
            view.setImageBitmap(result);
            setContentView(view);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /** x and y of the ratio to crop to, or null to keep the whole image. */
    static float[] requestedRatio(Intent intent) {
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        if (x > 0 && y > 0) {
            return new float[] {x, y};
        }
        if (intent.getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false)) {
            return null;
        }
        ArrayList<AspectRatio> options = intent.getParcelableArrayListExtra(UCrop.EXTRA_ASPECT_RATIO_OPTIONS);
        int index = intent.getIntExtra(UCrop.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0);
        if (options != null && index >= 0 && index < options.size()) {
            AspectRatio chosen = options.get(index);
            if (chosen.getAspectRatioX() > 0 && chosen.getAspectRatioY() > 0) {
                return new float[] {chosen.getAspectRatioX(), chosen.getAspectRatioY()};
            }
        }
        return null;
    }

    /** The largest centred part of the bitmap whose width:height is x:y. */
    static Bitmap cropCentre(Bitmap source, float x, float y) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = Math.round(w * y / x);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * x / y);
        }
        cropW = Math.max(1, Math.min(w, cropW));
        cropH = Math.max(1, Math.min(h, cropH));
        if (cropW == w && cropH == h) {
            return source;
        }
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private void write(Bitmap bitmap, Uri uri, Bitmap.CompressFormat format) throws IOException {
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, 90, out)) {
                throw new IOException("cannot write " + uri);
            }
        }
    }

    private static Bitmap.CompressFormat format(String name) {
        if (name != null) {
            for (Bitmap.CompressFormat f : Bitmap.CompressFormat.values()) {
                if (f.name().equals(name)) {
                    return f;
                }
            }
        }
        return Bitmap.CompressFormat.PNG;
    }
}
