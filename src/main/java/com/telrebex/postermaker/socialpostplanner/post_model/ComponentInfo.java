package com.telrebex.postermaker.socialpostplanner.post_model;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.io.File;

/**
 * One image-sticker layer, and one row of the history sticker table (values 1..23 of the 25-value
 * constructor are the table's columns, in the same order; bitmap and extra are not stored). The
 * image comes from bitmap, else the file stickerPath if it exists, else the drawable resName.
 * A bean, so Kotlin can write both {@code info.posX} and {@code info.getPosX()}; its Strings other
 * than colorType are never null.
 */
public class ComponentInfo {

    /** Id of the saved design (history row) the layer belongs to. */
    private int stickerId = 0;
    /** Position in the canvas, px. */
    private float posX = 0f;
    private float posY = 0f;
    /** Size, px. */
    private int width = 0;
    private int height = 0;
    private float rotation = 0f;
    /** Spare. */
    private float scale = 0f;
    /** Drawable name of the image ("" when stickerPath is used). */
    private String resName = "";
    private String type = "STICKER";
    /** Layer order (stacking); also the layer key {@link #getId()}. */
    private int index = 0;
    /** Tint colour, 0 for none. */
    private int color = 0;
    /** Opacity, 0..255. */
    private int opacity = 255;
    /** Spare. */
    private int xRotateProg = 0;
    /** Spare. */
    private int yRotateProg = 0;
    /** Spare. */
    private int borderWidth = 0;
    /** Spare. */
    private int borderColor = 0;
    /** Tint colour as text (spare). */
    private String filter = "";
    /** "colored" or "white". */
    private String colorType = "colored";
    /** Hue bar value, 1..360. */
    private int hue = 1;
    /** Spare. */
    private int shadow = 0;
    /** Image file path ("" when resName is used). */
    private String stickerPath = "";
    private String offsetXY = "0,0";
    /** Spare. */
    private String path = "";
    /** In-memory image (not stored). */
    private Bitmap bitmap = null;
    /** Not stored. */
    private Object extra = null;

    public ComponentInfo() {
    }

    /** All layer values, in the order of the table columns. */
    public ComponentInfo(
            int stickerId,
            float posX,
            float posY,
            int width,
            int height,
            float rotation,
            float scale,
            String resName,
            String type,
            int index,
            int color,
            int opacity,
            int xRotateProg,
            int yRotateProg,
            int borderWidth,
            int borderColor,
            String filter,
            String colorType,
            int hue,
            int shadow,
            String stickerPath,
            String offsetXY,
            String path,
            Bitmap bitmap,
            Object extra) {
        setStickerId(stickerId);
        setPosX(posX);
        setPosY(posY);
        setWidth(width);
        setHeight(height);
        setRotation(rotation);
        setScale(scale);
        setResName(resName);
        setType(type);
        setIndex(index);
        setColor(color);
        setOpacity(opacity);
        setXRotateProg(xRotateProg);
        setYRotateProg(yRotateProg);
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
        setFilter(filter);
        setColorType(colorType);
        setHue(hue);
        setShadow(shadow);
        setStickerPath(stickerPath);
        setOffsetXY(offsetXY);
        setPath(path);
        setBitmap(bitmap);
        setExtra(extra);
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @NonNull public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName == null ? "" : resName;
    }

    @NonNull public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "STICKER" : type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public void setXRotateProg(int xRotateProg) {
        this.xRotateProg = xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public void setYRotateProg(int yRotateProg) {
        this.yRotateProg = yRotateProg;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @NonNull public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
    }

    @Nullable public String getColorType() {
        return colorType;
    }

    public void setColorType(@Nullable String colorType) {
        this.colorType = colorType;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getShadow() {
        return shadow;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    @NonNull public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath == null ? "" : stickerPath;
    }

    @NonNull public String getOffsetXY() {
        return offsetXY;
    }

    public void setOffsetXY(String offsetXY) {
        this.offsetXY = offsetXY == null ? "0,0" : offsetXY;
    }

    @NonNull public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    @Nullable public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Nullable public Object getExtra() {
        return extra;
    }

    public void setExtra(@Nullable Object extra) {
        this.extra = extra;
    }

    /** Layer key: the layer order (texts and stickers share one key space). */
    public int getId() {
        return index;
    }

    /** File name of stickerPath, under which a missing bundled sticker is written back. */
    @NonNull
    public String getImageName() {
        return new File(stickerPath).getName();
    }

}
