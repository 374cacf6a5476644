/*
 * Lists the junk kinds; EnumMap keys iterate in this declaration order.
 */
package com.master.booster.cleaning.model;

/**
 * The kinds of junk a scan finds.
 */
public enum ScanCategory {
    APP_MEM,
    APP_CACHE,
    APP_TRASH_FILE,
    APK_FILE,
    THUMBNAIL,
    TEMP_FILE,
    LOG_FILE,
    EMPTY_FOLDER
}
