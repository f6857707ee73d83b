/*
 * Builds one ACTION_SEND intent and wraps it in a system chooser with no title, so the user picks
 * the receiving app. An unknown type is only logged, and nothing is started.
 */
package com.cynovex.hall.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;

/**
 * Shares through Android's chooser: type text shares payload.text, type image the URI payload.image.
 */
public class IntentShare {
    public static void share(Activity activity, String type, JsonObject payload) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A switch on a String throws NullPointerException when type is null, before any case is
        // reached.
        switch (type) {
            case "text":
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, payload.get("text").getAsString());
                break;
            case "image":
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(payload.get("image").getAsString()));
                break;
            default:
                Log.e("IntentShare", "unsupported share type: " + type);
                return;
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
