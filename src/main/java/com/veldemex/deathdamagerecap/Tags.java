/*
 * Constants for the mod id, display name and version, used by the mod annotation and logger.
 */
package com.veldemex.deathdamagerecap;

public class Tags {
    public static final String MOD_ID = "deathdamagerecap";
    public static final String MOD_NAME = "Death Damage Recap";
    public static final String VERSION = "1.0.0";

    private Tags() {
    }
}
