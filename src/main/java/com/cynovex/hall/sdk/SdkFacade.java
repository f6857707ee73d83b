/*
 * The channel and the game's listener live in static fields shared by the whole process, so init
 * must run before callSdk. callSdk parses its JSON argument into an object and dispatches it by
 * method name to the channel. The channel answers through sendToGame, which serialises an
 * SdkMessage and hands it to the listener when one is set, or else only logs it.
 */
package com.cynovex.hall.sdk;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynovex.hall.models.messages.SdkMessage;

/**
 * The game's way in (callSdk) and out (sendToGame) of the channel set by init.
 */
public class SdkFacade {
    public interface GameListener {
        void onMessage(String json);
    }

    private static final String TAG = "SdkFacade";
    /**
     * Null until init, so a known method called before init throws NullPointerException at its
     * case; an unknown method is only logged.
     */
    private static SdkImp sdk;
    private static GameListener gameListener;

    public static void init(Activity activity, SdkImp imp) {
        imp.activity = activity;
        sdk = imp;
    }

    public static void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    public static void callSdk(String method, String json) {
        // getAsJsonObject throws when the top level is not an object, so callers must pass at
        // least {} even when there is nothing to say.
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        switch (method) {
            case "init":
                sdk.init(data);
                break;
            case "postInit":
                sdk.postInit(data);
                break;
            case "login":
                sdk.login(data);
                break;
            case "pay":
                sdk.pay(data);
                break;
            case "share":
                sdk.share(data);
                break;
            case "invoke":
                sdk.invoke(data);
                break;
            case "loadRewardVideo":
                sdk.loadRewardVideo(data);
                break;
            case "showRewardVideo":
                sdk.showRewardVideo(data);
                break;
            default:
                Log.e(TAG, "unknown method: " + method);
                break;
        }
    }

    public static void sendToGame(SdkMessage msg) {
        String json = new Gson().toJson(msg);
        Log.i(TAG, json);
        // Without a listener the message is only logged, so messages sent before setGameListener
        // never reach the game.
        if (gameListener != null) {
            gameListener.onMessage(json);
        }
    }
}
