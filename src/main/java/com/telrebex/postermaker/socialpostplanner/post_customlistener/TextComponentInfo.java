package com.telrebex.postermaker.socialpostplanner.post_customlistener;

import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One text layer: what a text sticker shows and where, and one row of the history text table
 * (the 25-value constructor takes the table's columns, in the same order). A bean, so Kotlin can
 * write both {@code info.posX} and {@code info.getPosX()}; its Strings are never null.
 */
public class TextComponentInfo {

    /** Id of the saved design (history row) the layer belongs to. */
    private int templateId = 0;
    private String text = "";
    /** Font asset path. */
    private String fontName = "";
    private int textColor = Color.WHITE;
    /** Text opacity, 0..100. */
    private int textAlpha = 100;
    private int shadowColor = Color.BLACK;
    /** Shadow radius, 0.. */
    private int shadowProg = 0;
    /** Text background drawable name "btxt&lt;N&gt;", or "0" for none. */
    private String bgDrawable = "0";
    /** Text background colour, 0 for none. */
    private int bgColor = 0;
    /** Text background opacity, 0..255. */
    private int bgAlpha = 255;
    /** Position in the canvas, px. */
    private float posX = 0f;
    private float posY = 0f;
    /** Size, px. */
    private int width = 0;
    private int height = 0;
    private float rotation = 0f;
    private String type = "TEXT";
    /** Layer order (stacking); also the layer key {@link #getId()}. */
    private int order = 0;
    /** Shadow dx. */
    private int shadowDx = 0;
    /** Shadow dy. */
    private int shadowDy = 0;
    /** Letter spacing ×100. */
    private int letterSpacing = 0;
    /** Curve, -360..360; 0 = straight. */
    private int curveProg = 0;
    /** Alignment: 0 centre, 1 left, 2 right. */
    private int alignment = 0;
    /** Style letters: any of B, I, U, C (bold, italic, underline, caps). */
    private String styleFlags = "";
    /** Line spacing ×100 as text, "" = default. */
    private String lineSpacing = "";
    /** Unused spare. */
    private String fieldFour = "";

    public TextComponentInfo() {
    }

    /** All layer values, in the order of the table columns. */
    public TextComponentInfo(
            int templateId,
            String text,
            String fontName,
            int textColor,
            int textAlpha,
            int shadowColor,
            int shadowProg,
            String bgDrawable,
            int bgColor,
            int bgAlpha,
            float posX,
            float posY,
            int width,
            int height,
            float rotation,
            String type,
            int order,
            int shadowDx,
            int shadowDy,
            int letterSpacing,
            int curveProg,
            int alignment,
            String styleFlags,
            String lineSpacing,
            String fieldFour) {
        setTemplateId(templateId);
        setText(text);
        setFontName(fontName);
        setTextColor(textColor);
        setTextAlpha(textAlpha);
        setShadowColor(shadowColor);
        setShadowProg(shadowProg);
        setBgDrawable(bgDrawable);
        setBgColor(bgColor);
        setBgAlpha(bgAlpha);
        setPosX(posX);
        setPosY(posY);
        setWidth(width);
        setHeight(height);
        setRotation(rotation);
        setType(type);
        setOrder(order);
        setShadowDx(shadowDx);
        setShadowDy(shadowDy);
        setLetterSpacing(letterSpacing);
        setCurveProg(curveProg);
        setAlignment(alignment);
        setStyleFlags(styleFlags);
        setLineSpacing(lineSpacing);
        setFieldFour(fieldFour);
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @NonNull public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @NonNull public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName == null ? "" : fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    @NonNull public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable == null ? "0" : bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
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

    @NonNull public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "TEXT" : type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getCurveProg() {
        return curveProg;
    }

    public void setCurveProg(int curveProg) {
        this.curveProg = curveProg;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @NonNull public String getStyleFlags() {
        return styleFlags;
    }

    public void setStyleFlags(String styleFlags) {
        this.styleFlags = styleFlags == null ? "" : styleFlags;
    }

    @NonNull public String getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(String lineSpacing) {
        this.lineSpacing = lineSpacing == null ? "" : lineSpacing;
    }

    @NonNull public String getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour == null ? "" : fieldFour;
    }

    /** Layer key: the layer order (texts and stickers share one key space). */
    public int getId() {
        return order;
    }

}
