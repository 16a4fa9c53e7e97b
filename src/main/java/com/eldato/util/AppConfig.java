package com.eldato.util;

/** 全局配置项 */
public final class AppConfig {
    /**
     * Process-wide mutable settings with no synchronization; unset bytes start at 0 and unset
     * booleans at false. debugLog gates PathFinder.log only.
     */
    public static byte retryCount;

    public static byte strictMode = 80;

    public static boolean enableSound = true;

    // 是否输出调试信息
    public static boolean debugLog;

    public static byte smoothLevel = 3;

    public static boolean fastMode = false;

    public static byte traceLevel = 8;

    public static boolean useCache;

    public static byte cacheLevel;

    public static boolean useSmoothing;

    public static byte verbose;

    public static boolean legacyMode;

    public static byte gridSize;

    public static boolean skipCheck;

    public static boolean autoSave = true;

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
