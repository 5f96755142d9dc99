/*
 * Holds the slider settings for one control menu: a position index, the menu kind, and a
 * SliderParams range for each adjustable channel or property. JsonParams.getList sets menuType on
 * each item it returns; until then it stays MenuEnum.None, which is also what a caller sees for an
 * item read directly through a JsonParams getter.
 */
package com.teltavo.mesh.lishuai.entity.config;

import java.io.Serializable;

public class MenuItemParams implements Serializable {

    private static final long serialVersionUID = -5964747562909372462L;
    /**
     * Stored exactly as given; it is not checked against any range here and is 0 until set.
     */
    private int index;

    private MenuEnum menuType = MenuEnum.None;

    /**
     * Each slider is null when the config leaves that control out, so callers must check for null
     * before reading its minimum, maximum or fixed values.
     */
    private SliderParams intSlider;
    private SliderParams satSlider;
    private SliderParams r;
    private SliderParams g;
    private SliderParams b;
    private SliderParams w;
    private SliderParams t;
    private SliderParams brightness;
    private SliderParams exposure;
    private SliderParams zoom;
    private SliderParams colorTemperature;
    private SliderParams colorConversionCount;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MenuEnum getMenuType() {
        return menuType;
    }

    public void setMenuType(MenuEnum menuType) {
        this.menuType = menuType;
    }

    public SliderParams getIntSlider() {
        return intSlider;
    }

    public void setIntSlider(SliderParams intSlider) {
        this.intSlider = intSlider;
    }

    public SliderParams getSatSlider() {
        return satSlider;
    }

    public void setSatSlider(SliderParams satSlider) {
        this.satSlider = satSlider;
    }

    public SliderParams getR() {
        return r;
    }

    public void setR(SliderParams r) {
        this.r = r;
    }

    public SliderParams getG() {
        return g;
    }

    public void setG(SliderParams g) {
        this.g = g;
    }

    public SliderParams getB() {
        return b;
    }

    public void setB(SliderParams b) {
        this.b = b;
    }

    public SliderParams getW() {
        return w;
    }

    public void setW(SliderParams w) {
        this.w = w;
    }

    public SliderParams getT() {
        return t;
    }

    public void setT(SliderParams t) {
        this.t = t;
    }

    public SliderParams getBrightness() {
        return brightness;
    }

    public void setBrightness(SliderParams brightness) {
        this.brightness = brightness;
    }

    public SliderParams getExposure() {
        return exposure;
    }

    public void setExposure(SliderParams exposure) {
        this.exposure = exposure;
    }

    public SliderParams getZoom() {
        return zoom;
    }

    public void setZoom(SliderParams zoom) {
        this.zoom = zoom;
    }

    /**
     * colorTemperature and colorConversionCount have getters but no setters in this class, so code
     * here never changes them after the object is built.
     */
    public SliderParams getColorTemperature() {
        return colorTemperature;
    }   

    public SliderParams getColorConversionCount() {
        return colorConversionCount;
    }
}
