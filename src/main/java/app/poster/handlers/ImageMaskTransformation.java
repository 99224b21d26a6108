package app.poster.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * Glide transformation for a picture loaded as a sticker:
 * scales it down to maxSize and masks it with the shape drawable resId. category and flags
 * only take part in the cache key and in equality.
 */
public final class ImageMaskTransformation extends BitmapTransformation {

    private static final String ID = "app.poster.handlers.ImageMaskTransformation";

    public final Post_Editor editor;
    public final int category;
    public final int resId;
    public final int maxSize;
    public final int flags;

    public ImageMaskTransformation(Post_Editor editor, int category, int resId, int maxSize, int flags) {
        this.editor = editor;
        this.category = category;
        this.resId = resId;
        this.maxSize = maxSize;
        this.flags = flags;
    }

    /**
     * The longer side is brought down to maxSize when maxSize > 0; a smaller picture keeps its
     * size. With resId != 0 only the pixels under the drawable's opaque parts stay (DST_IN), the
     * drawable being stretched over the whole bitmap. With neither, the input is returned as is.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int longer = Math.max(width, height);
        if (this.maxSize > 0 && longer > this.maxSize) {
            float factor = (float) this.maxSize / longer;
            width = Math.max(1, Math.round(width * factor));
            height = Math.max(1, Math.round(height * factor));
        }
        Drawable mask = null;
        if (this.resId != 0) {
            try {
                mask = ContextCompat.getDrawable(this.editor, this.resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mask == null && width == toTransform.getWidth() && height == toTransform.getHeight()) {
            return toTransform;
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, null, new Rect(0, 0, width, height), paint);
        if (mask != null) {
            Drawable shape = mask.mutate();
            Paint dstIn = new Paint();
            dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The drawable is drawn into a layer that is then composited with DST_IN, which keeps
            // the picture only where the drawable is opaque.
            int layer = canvas.saveLayer(0f, 0f, width, height, dstIn);
            shape.setBounds(0, 0, width, height);
            shape.draw(canvas);
            canvas.restoreToCount(layer);
        }
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(16).putInt(this.category).putInt(this.resId).putInt(this.maxSize).putInt(this.flags).array());
    }

    /**
     * Equality depends only on the four ints, matching hashCode and the cache key.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ImageMaskTransformation)) {
            return false;
        }
        ImageMaskTransformation that = (ImageMaskTransformation) other;
        return this.category == that.category && this.resId == that.resId && this.maxSize == that.maxSize && this.flags == that.flags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ID, this.category, this.resId, this.maxSize, this.flags);
    }
}
