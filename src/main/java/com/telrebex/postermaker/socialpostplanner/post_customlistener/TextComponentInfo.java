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
    private int xRotateProg = 0;
    /** Shadow dy. */
    private int yRotateProg = 0;
    /** Letter spacing ×100. */
    private int zRotateProg = 0;
    /** Curve, -360..360; 0 = straight. */
    private int curveProg = 0;
    /** Alignment: 0 centre, 1 left, 2 right. */
    private int fieldOne = 0;
    /** Style letters: any of B, I, U, C (bold, italic, underline, caps). */
    private String fieldTwo = "";
    /** Line spacing ×100 as text, "" = default. */
    private String fieldThree = "";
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
            int xRotateProg,
            int yRotateProg,
            int zRotateProg,
            int curveProg,
            int fieldOne,
            String fieldTwo,
            String fieldThree,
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
        setXRotateProg(xRotateProg);
        setYRotateProg(yRotateProg);
        setZRotateProg(zRotateProg);
        setCurveProg(curveProg);
        setFieldOne(fieldOne);
        setFieldTwo(fieldTwo);
        setFieldThree(fieldThree);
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

    public int getZRotateProg() {
        return zRotateProg;
    }

    public void setZRotateProg(int zRotateProg) {
        this.zRotateProg = zRotateProg;
    }

    public int getCurveProg() {
        return curveProg;
    }

    public void setCurveProg(int curveProg) {
        this.curveProg = curveProg;
    }

    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    @NonNull public String getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo == null ? "" : fieldTwo;
    }

    @NonNull public String getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree == null ? "" : fieldThree;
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
