/*
 * Holds product-ID constants for device types and two feature switches, all read statically; the
 * online-status switch is not final, so code can change it at runtime.
 */
package com.teltavo.mesh.lishuai.entity.mesh;

/** 项目用到的参数配置信息
 */

public abstract class AppSettings {

    public static final int PID_CT = 1;
    public static final int PID_HSL = 2;
    public static final int PID_PANEL = 7;
    public static final int PID_LPN = 0x0201;
    public static final int PID_REMOTE = 0x0301;

    /**
     * 草稿功能是否开启
     */
    public static final boolean DRAFT_FEATURES_ENABLE = false;

    /**
     * 在线状态功能是否开启
     */
    public static boolean ONLINE_STATUS_ENABLE = false;

}
