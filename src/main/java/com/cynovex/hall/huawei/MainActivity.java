/*
 * Lifecycle events reach the channel as the same JSON invoke calls the game can make, e.g.
 * {"method":"onResume"}. Activity results go straight to the channel's onActivityResult, because
 * callSdk takes only a JSON string and a result carries an Intent. SdkFacade.init has to come
 * first in onCreate, because callSdk uses the channel it stores.
 */
package com.cynovex.hall.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynovex.hall.sdk.SdkFacade;

/**
 * The start: hands the Huawei channel and this activity to SdkFacade, and forwards its lifecycle and
 * activity results to the channel.
 */
public class MainActivity extends Activity {
    private HuaweiSdkImp sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that onActivityResult reaches the same instance that SdkFacade holds.
        this.sdk = new HuaweiSdkImp();
        SdkFacade.init(this, this.sdk);
        SdkFacade.callSdk("invoke", "{\"method\":\"onCreate\"}");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkFacade.callSdk("invoke", "{\"method\":\"onResume\"}");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkFacade.callSdk("invoke", "{\"method\":\"onPause\"}");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.sdk.onActivityResult(requestCode, resultCode, data);
    }
}
