/*
 * Gson target for one server setting, a key and its text value, both null when absent and
 * read-only after parsing.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One server setting. The value is always text; list settings hold a JSON array as a string.
 */
public class SettingsArrayItem {
    /**
     * Nothing here keeps keys unique; a SettingsArray may hold the same key twice.
     */
    @SerializedName("key")
    private String key = null;
    @SerializedName("value")
    private String value = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
