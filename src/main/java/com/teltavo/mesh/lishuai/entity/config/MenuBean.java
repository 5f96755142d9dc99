/*
 * Describes one menu entry from configuration: its id, display names in two languages, sort order,
 * icons for the normal and selected states, and a parent id.
 */
package com.teltavo.mesh.lishuai.entity.config;

import com.teltavo.mesh.lishuai.util.AppUtil;

import java.io.Serializable;

public class MenuBean implements Serializable {

    private static final long serialVersionUID = -7215119471626241939L;
    
    private String menuId;
    private String menuName;
    private String menuEngname;
    private int orderNum;
    private String defaultIcon;
    private String selectedIcon;
    private int parentId;


    public String getMenuId() {
        return menuId;
    }

    /**
     * 获取显示的menuName
     */
    public String getMenuName() {
        // Language 1 picks menuName; any other value from AppUtil falls back to menuEngname, even
        // when that is null.
        return AppUtil.INSTANCE.getLanguage() == 1 ? menuName : menuEngname;
    }

    public String getMenuEngname() {
        return menuEngname;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getDefaultIcon() {
        return defaultIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public int getParentId() {
        return parentId;
    }
}
