/*
 * activity is null until SdkFacade.init sets it, so an override must not rely on it in its
 * constructor. onActivityResult is the one call that arrives from MainActivity directly rather
 * than through SdkFacade.callSdk.
 */
package com.cynovex.hall.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * Base of a channel. SdkFacade sets the activity; each call does nothing until a channel overrides it.
 */
public class SdkImp {
    protected Activity activity;

    public void init(JsonObject data) {
    }

    public void postInit(JsonObject data) {
    }

    public void login(JsonObject data) {
    }

    public void pay(JsonObject data) {
    }

    public void share(JsonObject data) {
    }

    public void invoke(JsonObject data) {
    }

    public void loadRewardVideo(JsonObject data) {
    }

    public void showRewardVideo(JsonObject data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
