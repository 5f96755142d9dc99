/*
 * Holds the slider settings for the control menus, with one MenuItemParams per menu kind, as a
 * serializable config object. Callers read items one at a time through the getters, or all at once
 * through getList. getList tags each present item with its MenuEnum kind and returns the items in
 * a fixed order. A menu that is absent stays null and is left out of that list.
 */
package com.teltavo.mesh.lishuai.entity.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonParams implements Serializable {

    private static final long serialVersionUID = 5548793684298064628L;

    /**
     * Each of these fields may be null when that menu is not configured, and getList treats null
     * as absent.
     */
    private MenuItemParams whiteLight;
    private MenuItemParams colorWheel;

    private MenuItemParams colorComponent;

    private MenuItemParams effects;

    private MenuItemParams colorPaper;

    private MenuItemParams realTimeColor;
    private MenuItemParams pickColor;

    /**
     * This field has no getter or setter here, so it reaches callers only through getList, tagged
     * as MenuEnum.PixelEffect.
     */
    private MenuItemParams pixelEffects;

    public MenuItemParams getWhiteLight() {
        return whiteLight;
    }

    public void setWhiteLight(MenuItemParams whiteLight) {
        this.whiteLight = whiteLight;
    }

    public MenuItemParams getColorWheel() {
        return colorWheel;
    }

    public void setColorWheel(MenuItemParams colorWheel) {
        this.colorWheel = colorWheel;
    }

    public MenuItemParams getColorComponent() {
        return colorComponent;
    }

    public void setColorComponent(MenuItemParams colorComponent) {
        this.colorComponent = colorComponent;
    }

    public MenuItemParams getEffects() {
        return effects;
    }

    public void setEffects(MenuItemParams effects) {
        this.effects = effects;
    }

    public MenuItemParams getColorPaper() {
        return colorPaper;
    }

    public void setColorPaper(MenuItemParams colorPaper) {
        this.colorPaper = colorPaper;
    }

    public MenuItemParams getRealTimeColor() {
        return realTimeColor;
    }

    public void setRealTimeColor(MenuItemParams realTimeColor) {
        this.realTimeColor = realTimeColor;
    }

    public MenuItemParams getPickColor() {
        return pickColor;
    }

    public void setPickColor(MenuItemParams pickColor) {
        this.pickColor = pickColor;
    }

    /**
     * Builds a new list on each call in field order and skips nulls. It also writes the matching
     * MenuEnum into each item it adds, so the items held here change as a side effect. For
     * example, if only colorWheel and effects are set, the result is [colorWheel, effects] with
     * those two types; if every field is null, the list is empty.
     */
    public List<MenuItemParams> getList(){
        List<MenuItemParams> list = new ArrayList<>();
        if (whiteLight != null) {
            whiteLight.setMenuType(MenuEnum.whiteLight);
            list.add(whiteLight);
        }
        if (colorWheel != null) {
            colorWheel.setMenuType(MenuEnum.colorWheel);
            list.add(colorWheel);
        }
        if (colorComponent != null) {
            colorComponent.setMenuType(MenuEnum.colorComponent);
            list.add(colorComponent);
        }
        if (effects != null) {
            effects.setMenuType(MenuEnum.effects);
            list.add(effects);
        }
        if (colorPaper != null) {
            colorPaper.setMenuType(MenuEnum.colorPaper);
            list.add(colorPaper);
        }
        if (realTimeColor != null) {
            realTimeColor.setMenuType(MenuEnum.realTimeColor);
            list.add(realTimeColor);
        }
        if (pickColor != null) {
            pickColor.setMenuType(MenuEnum.pickColor);
            list.add(pickColor);
        }
        if (pixelEffects != null) {
            pixelEffects.setMenuType(MenuEnum.PixelEffect);
            list.add(pixelEffects);
        }
        return list;
    }
}
