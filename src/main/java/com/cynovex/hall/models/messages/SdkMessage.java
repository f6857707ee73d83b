/*
 * Each message names its sender (provider) and what happened (event), with a code that stays 0
 * unless set.
 */
package com.cynovex.hall.models.messages;

import com.google.gson.JsonObject;

/**
 * One message to the game: Gson turns it into the JSON the game gets. raw is left out when null.
 */
public class SdkMessage {
    public String provider;
    public String event;
    public int code;
    public JsonObject raw;

    public SdkMessage(String provider, String event) {
        this.provider = provider;
        this.event = event;
    }
}
