/*
 * Holds program-wide settings as mutable static fields with no logic of their own; PathFinder.log
 * reads debugLog to decide whether its messages print.
 */
package com.eldato.util;

/** 全局配置项 */
public final class AppConfig {
    /**
     * Fields without an initialiser start as false or 0, and every byte field here can hold only
     * -128 to 127.
     */
    public static byte retryCount;

    public static byte strictMode = 80;

    public static boolean enableSound = true;

    // 是否输出调试信息
    public static boolean debugLog;

    public static byte smoothLevel = 3;

    public static boolean fastMode = false;

    public static byte maxDepth = 8;

    // 为true时文本资源交给资源缓存读取
    public static boolean enableTrace;

    public static boolean useCache;

    // 为true时从资源包读取数据
    public static boolean usePack;

    public static byte cacheLevel;

    public static boolean useSmoothing;

    public static boolean verbose;

    public static boolean legacyMode;

    public static byte gridSize;

    public static boolean skipCheck;

    public static boolean autoSave = true;

    /**
     * PathFinder takes its own allowDiagonal argument and does not read this field.
     */
    public static boolean allowDiagonal = false;

    public static boolean showHints = true;

    public static boolean enableVibrate = true;

    public static boolean enableHaptics = true;

    public static boolean animate = true;

    public static boolean lowQuality = false;

    public static boolean showGrid = true;

    public static boolean limitDepth = true;

    public static boolean smoothStep = true;
}
