/*
 * Holds one global debug switch, a constant that is false.
 */
package com.master.booster.config;

public class DebugConfig {
    public static final boolean DEBUG = false;
}
