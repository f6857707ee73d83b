/*
 * Checks the Huawei channel through SdkFacade.callSdk as the game uses it. start resets the static
 * state of JosApps, HuaweiIdAuthManager, IapClient and the hw.features property, collects every
 * message for the game as a parsed JsonObject, and starts MainActivity, which already sends the
 * onCreate and onResume invokes. call follows each callSdk with an idle of the main looper, so
 * answers posted there, such as ad loads, arrive before the assertions. Screens started for a
 * result are answered through answerScreen, which returns the result by way of
 * MainActivity.onActivityResult.
 */
package com.cynovex.hall.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.cynovex.hall.sdk.SdkFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Each channel call through SdkFacade as the game makes it, with MainActivity started as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiSdkImpTest {
    /**
     * The sign-in answer used for success: status 0 and an account whose openId and displayName
     * the login test expects back as player_id and display_name.
     */
    private static final String ACCOUNT = "{\"status\":0,\"account\":{\"displayName\":\"Ann\",\"openId\":\"a1\"}}";

    /**
     * Filled by the listener in arrival order. Tests index into it, so the order of calls decides
     * each index.
     */
    private final List<JsonObject> messages = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // These fields are static and outlive a test, so a test's account, update, pay flag or
        // purchases would carry into the next one without this reset. owned is final, so it is
        // cleared rather than replaced.
        JosApps.appParams = null;
        JosApps.newerVersion = null;
        HuaweiIdAuthManager.account = null;
        IapClient.pay = false;
        IapClient.owned.clear();
        System.clearProperty("hw.features");
        // Set before setup, so messages sent while MainActivity starts are caught too.
        SdkFacade.setGameListener(json -> this.messages.add(JsonParser.parseString(json).getAsJsonObject()));
        // setup runs create, start and resume, so the onCreate and onResume invokes reach the
        // channel before any test body runs.
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void call(String method, String json) {
        SdkFacade.callSdk(method, json);
        // Ad loads post their answer to the main looper. Without idle, that answer would not have
        // arrived when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JsonObject> sent(String event) {
        return this.messages.stream().filter(m -> m.get("event").getAsString().equals(event)).collect(Collectors.toList());
    }

    private List<String> logs(String tag) {
        // ShadowLog keeps lines from the whole test, so counts include those logged during setup.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Answers the screen last started for a result; a null extra leaves the intent out. */
    private ShadowActivity.IntentForResult answerScreen(int resultCode, String signInResult) {
        ShadowActivity shadow = shadowOf(this.controller.get());
        // The start is removed as it is taken, so each screen is answered once. When none was
        // started, this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent answer = signInResult == null ? null : new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", signInResult);
        // receiveResult goes through the activity's onActivityResult, so the answer reaches the
        // channel the way a real screen's result would.
        shadow.receiveResult(started.intent, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private void pay(String productId) {
        call("pay", "{\"payload\":{\"product_id\":\"" + productId + "\",\"ext\":\"order-1\"}}");
    }

    /** Pays for the product on the pay screen, the billing stand-in set to pay. */
    private void payOnScreen(String productId) {
        // pay stays true for the rest of the test, so any later pay screen in the same test is
        // paid too. start resets it.
        IapClient.pay = true;
        pay(productId);
        answerScreen(Activity.RESULT_OK, null);
    }

    @Test
    public void startHandsTheChannelItsCreateAndResume() {
        // Two lines, one each for the onCreate and the onResume invoke that setup causes.
        assertEquals(List.of("buoy shown", "buoy shown"), logs("BuoyClient"));
    }

    @Test
    public void initReportsAnEinkDeviceOnly() {
        // Without hw.features nothing may be sent. PackageManagerEx splits the property on commas
        // and matches whole items, so the eink feature must appear as an item of its own.
        call("init", "{}");
        assertTrue(this.messages.isEmpty());

        System.setProperty("hw.features", "other,com.huawei.hardware.screen.type.eink");
        call("init", "{}");
        JsonObject msg = sent("on_is_HwEink").get(0);
        // Unlike update messages, whose provider is huawei, this message's provider is channel.
        assertEquals("channel", msg.get("provider").getAsString());
        assertTrue(msg.getAsJsonObject("raw").get("isHwEink").getAsBoolean());
    }

    @Test
    public void postInitShowsTheBuoyChecksUpdatesAndStartsAds() {
        call("postInit", "{}");
        List<JsonObject> updates = sent("on_update_info");
        assertEquals(1, updates.size());
        assertEquals("huawei", updates.get(0).get("provider").getAsString());
        assertEquals(0, updates.get(0).getAsJsonObject("raw").get("code").getAsInt());
        // Three lines: two from setup and one from postInit.
        assertEquals(3, logs("BuoyClient").size());
        assertEquals(List.of("ads initialised"), logs("HwAds"));

        // postInit is expected to leave a callback in JosApps.appParams. Calling onExit directly
        // acts out the anti-addiction exit, which must reach the game with code 0.
        JosApps.appParams.antiAddictionCallback.onExit();
        assertEquals(0, sent("on_antiaddiction_exit").get(0).get("code").getAsInt());
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialog() {
        // Any non-null newerVersion should turn the update code from 0 to 1 and add one JosApps
        // log line.
        JosApps.newerVersion = new ApkUpgradeInfo();
        call("postInit", "{}");
        assertEquals(1, sent("on_update_info").get(0).getAsJsonObject("raw").get("code").getAsInt());
        assertEquals(1, logs("JosApps").size());
    }

    @Test
    public void loginSignsInOnTheScreenThenSilently() {
        call("postInit", "{}");
        call("login", "{}");
        // The sign-in screen must be started with request code 3000, which differs from the 6666
        // used by the pay screen below.
        assertEquals(3000, answerScreen(Activity.RESULT_OK, ACCOUNT).requestCode);
        JsonObject raw = sent("on_login_result").get(0).getAsJsonObject("raw");
        assertEquals("a1", raw.get("player_id").getAsString());
        assertEquals("Ann", raw.get("display_name").getAsString());
        assertEquals(1, raw.get("player_level").getAsInt());
        assertEquals(1, raw.get("adult").getAsInt());
        // These values are checked only for being non-empty, not for any particular value.
        for (String key : new String[] {"token", "ts", "sign"}) {
            assertTrue(key, !raw.get(key).getAsString().isEmpty());
        }

        // The second login must be silent: no screen is started, and a token different from the
        // first one arrives with code 0.
        call("login", "{}");
        assertNull(shadowOf(this.controller.get()).getNextStartedActivityForResult());
        List<JsonObject> results = sent("on_login_result");
        assertEquals(0, results.get(1).get("code").getAsInt());
        assertTrue(!results.get(1).getAsJsonObject("raw").get("token").equals(raw.get("token")));
    }

    @Test
    public void signInScreenFailuresReachTheGame() {
        // answers[i] pairs with codes[i]. No intent, an empty string, broken JSON and status 2012
        // must give raw codes -997, -998, -999 and 2012, each under outer code 1. Each pass adds
        // one on_login_result, so get(i) finds that pass's message.
        String[] answers = {null, "", "{not json", "{\"status\":2012}"};
        int[] codes = {-997, -998, -999, 2012};
        for (int i = 0; i < answers.length; i++) {
            call("login", "{}");
            answerScreen(Activity.RESULT_CANCELED, answers[i]);
            JsonObject msg = sent("on_login_result").get(i);
            assertEquals(1, msg.get("code").getAsInt());
            assertEquals(codes[i], msg.getAsJsonObject("raw").get("code").getAsInt());
        }
    }

    @Test
    public void loginBeforeInitReRunsInitThenLogin() {
        // No init or postInit comes first, so the channel is expected to run its init steps
        // itself, which shows as exactly one on_update_info, and then go on to the login.
        call("login", "{}");
        answerScreen(Activity.RESULT_OK, ACCOUNT);
        assertEquals(1, sent("on_update_info").size());
        List<JsonObject> results = sent("on_login_result");
        assertEquals(1, results.size());
        assertEquals("a1", results.get(0).getAsJsonObject("raw").get("player_id").getAsString());
    }

    @Test
    public void payCancelledOrPaidAndAnOwnedProductReplayed() {
        pay("gem10");
        // With pay false, the pay screen answers cancelled. The game must see outer code 2, and
        // the screen must be started with request code 6666.
        assertEquals(6666, answerScreen(Activity.RESULT_CANCELED, null).requestCode);
        assertEquals(2, sent("on_pay_result").get(0).get("code").getAsInt());

        payOnScreen("gem10");
        JsonObject paid = sent("on_pay_result").get(1);
        assertEquals(0, paid.get("code").getAsInt());
        JsonObject raw = paid.getAsJsonObject("raw");
        // The billing client fills applicationId from the activity's package name.
        assertEquals("com.cynovex.hall.huawei", raw.get("application_id").getAsString());
        assertEquals(0, raw.get("state").getAsInt());

        // gem10 is now owned, so createPurchaseIntent fails with product owned. The channel must
        // then answer from the owned purchase, with consume_owned true. The token and the
        // signature must match the paid purchase, because sign is a name-based UUID of the same
        // JSON.
        pay("gem10");
        JsonObject owned = sent("on_pay_result").get(2);
        assertEquals(0, owned.get("code").getAsInt());
        assertTrue(owned.getAsJsonObject("raw").get("consume_owned").getAsBoolean());
        assertEquals(raw.get("token"), owned.getAsJsonObject("raw").get("token"));
        assertEquals(raw.get("signature"), owned.getAsJsonObject("raw").get("signature"));
    }

    @Test
    public void consumePurchaseConsumesOnceThenFindsNothing() {
        payOnScreen("gem10");
        // The first consume removes the purchase from owned. The second finds nothing to consume
        // and must report raw code -996.
        call("invoke", "{\"method\":\"consume_purchase\",\"product_id\":\"gem10\"}");
        call("invoke", "{\"method\":\"consume_purchase\",\"product_id\":\"gem10\"}");
        List<JsonObject> results = sent("on_consume_result");
        assertEquals(0, results.get(0).get("code").getAsInt());
        assertEquals(-996, results.get(1).getAsJsonObject("raw").get("code").getAsInt());
    }

    @Test
    public void deferedOrderReplaysAPaidPurchaseOnCallAndAfterInit() {
        payOnScreen("gem10");
        // The purchase stays unconsumed, so both this explicit defered_order and the one expected
        // after postInit find it. That gives two messages, the second for gem10.
        call("invoke", "{\"method\":\"defered_order\"}");
        call("postInit", "{}");
        List<JsonObject> orders = sent("on_defered_order");
        assertEquals(2, orders.size());
        assertEquals(0, orders.get(1).get("code").getAsInt());
        assertEquals("gem10", orders.get(1).getAsJsonObject("raw").get("product_id").getAsString());
    }

    @Test
    public void lifecycleShowsAndHidesTheBuoy() {
        // The real pause and resume add hidden and then shown. The onPause invoke afterwards adds
        // a second hidden without any real pause, so the channel must act on the JSON call alone.
        this.controller.pause().resume();
        call("invoke", "{\"method\":\"onPause\"}");
        assertEquals(List.of("buoy shown", "buoy shown", "buoy hidden", "buoy shown", "buoy hidden"), logs("BuoyClient"));
    }

    @Test
    public void loadRewardVideoAnswersLoadedOrError() {
        call("loadRewardVideo", "{\"pos_id\":\"ad1\"}");
        assertEquals(0, sent("on_ad_loaded").get(0).get("code").getAsInt());
        // An empty pos_id makes the load fail with AdParam.ErrorCode.INVALID_REQUEST, 1, which
        // must come back as raw code 1.
        call("loadRewardVideo", "{\"pos_id\":\"\"}");
        assertEquals(1, sent("on_ad_error").get(0).getAsJsonObject("raw").get("code").getAsInt());
    }

    @Test
    public void showRewardVideoPlaysOnlyALoadedAd() {
        call("showRewardVideo", "{}");
        // Not idled, so this load stays pending. The next show must fail with -999, while the
        // first show, with no load at all, fails with -997. The idle inside that next call then
        // delivers on_ad_loaded, and the last show plays the ad: complete, then close.
        SdkFacade.callSdk("loadRewardVideo", "{\"pos_id\":\"ad1\"}");
        call("showRewardVideo", "{}");
        call("showRewardVideo", "{}");
        List<String> events = this.messages.stream().map(m -> m.get("event").getAsString()).collect(Collectors.toList());
        assertEquals(List.of("on_ad_error", "on_ad_error", "on_ad_loaded", "on_ad_complete", "on_ad_close"), events);
        assertEquals(-997, this.messages.get(0).getAsJsonObject("raw").get("code").getAsInt());
        assertEquals(-999, this.messages.get(1).getAsJsonObject("raw").get("code").getAsInt());
    }

    @Test
    public void shareOpensTheChooserForAndroidOnly() {
        call("share", "{\"provider\":\"android\",\"type\":\"text\",\"payload\":{\"text\":\"hi\"}}");
        call("share", "{\"provider\":\"android\",\"type\":\"image\",\"payload\":{\"image\":\"content://a/b.png\"}}");
        // Only provider android may open the chooser, so this call starts nothing and sends
        // nothing.
        call("share", "{\"provider\":\"other\",\"type\":\"text\",\"payload\":{\"text\":\"hi\"}}");
        ShadowActivity shadow = shadowOf(this.controller.get());
        // Started activities come back newest first, so the image chooser is read before the text
        // one. The chooser carries the send intent in EXTRA_INTENT.
        Intent image = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        Intent text = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(this.messages.isEmpty());
    }

    @Test
    public void anotherActivityResultReachesTheGame() {
        // Request code 42 is not one of the channel's own codes, yet the result must still reach
        // the game as on_activity_result, with 42 in raw.
        this.controller.get().startActivityForResult(new Intent("other"), 42);
        answerScreen(Activity.RESULT_OK, null);
        assertEquals(42, sent("on_activity_result").get(0).getAsJsonObject("raw").get("code").getAsInt());
    }
}
