/*
 * Connects the game to the HMS game, account, in-app purchase, ad and app-update SDKs, and answers
 * through SdkMessage objects passed to SdkFacade.sendToGame. Game requests arrive through the
 * overridden SdkImp methods. Each request starts an asynchronous HMS Task, and that task's
 * listeners build and send the reply. postInit must run first: the JOS init it starts shows the
 * floating buoy, checks for updates, initializes ads and replays owned purchases once it succeeds.
 * Interactive sign-in and checkout open other activities, and their results come back through
 * onActivityResult under SIGN_IN_INTENT and PAY_INTENT. State shared across calls is the init
 * task, the buoy client, the last loaded reward ad and the product id of the last pay call.
 */
package com.cynovex.hall.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.IntentShare;
import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.hall.sdk.SdkImp;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * All replies leave through SdkFacade.sendToGame. Some failure paths send nothing at all, so the
 * game cannot rely on getting exactly one reply per request.
 */
public class HuaweiSdkImp extends SdkImp {
    /**
     * Provider name on on_update_info messages sent by UpdateCallBack.
     */
    private static final String UPDATE_PROVIDER = "huawei";
    /**
     * Provider name on login, anti-addiction, e-ink, activity-result and ad messages.
     */
    private static final String CHANNEL = "channel";

    /**
     * Request code for the interactive sign-in activity. It must differ from PAY_INTENT because
     * onActivityResult routes results by this value alone.
     */
    private static final int SIGN_IN_INTENT = 3000;
    /**
     * Request code for the checkout resolution started in pay; onActivityResult hands results with
     * this code to handlePayResult.
     */
    private static final int PAY_INTENT = 6666;

    /**
     * Provider name on on_pay_result, on_defered_order and on_consume_result messages.
     */
    private static final String PAY_PROVIDER = "huawei";

    private String TAG = "HUAWEI_SDK";
    /**
     * The most recent JOS init task; postInit and postInit_byLogin each replace it with a new one.
     */
    private Task<Void> initTask;

    /**
     * Set to true by the success listener of either init path.
     */
    private boolean hasInit = false;

    /**
     * Created lazily on the first buoy call and reused afterwards, so it stays bound to the
     * activity that was current at that time.
     */
    private BuoyClient buoyClient;

    /**
     * The ad from the latest loadRewardVideo call. Each load replaces it, and showRewardVideo only
     * ever shows this one.
     */
    private RewardAd current_reward_ad;

    /**
     * Shows the floating buoy when show is true and hides it otherwise; invoke drives this from
     * the game's onResume, onPause and onCreate calls.
     */
    private void buoy(boolean show) {
        if (this.buoyClient == null) {
            this.buoyClient = Games.getBuoyClient(this.activity);
        }
        if (show) {
            this.buoyClient.showFloatWindow();
        } else {
            this.buoyClient.hideFloatWindow();
        }
    }

    /**
     * Looks up a system-feature check through reflection, so it compiles and runs on builds
     * without that class. Any of the caught reflection failures leaves the result false.
     */
    private boolean isHwEinkProduct() {
        boolean isHwEinkProduct = false;
        try {
            Class<?> clazz = Class.forName("com.huawei.android.app.PackageManagerEx");
            Method method = clazz.getDeclaredMethod("hasHwSystemFeature", new Class[] { String.class });
            // The receiver passed to invoke is ignored when the method is static; the single
            // String argument names the feature being checked.
            Object res = method.invoke(clazz, new Object[] { "com.huawei.hardware.screen.type.eink" });
            // Boolean.parseBoolean is true only for the text "true" in any letter case, so any
            // other returned value reads as false.
            isHwEinkProduct = Boolean.parseBoolean(res.toString());
        } catch (IllegalArgumentException | InvocationTargetException | ClassNotFoundException
                | IllegalAccessException | NoSuchMethodException | SecurityException e) {
        }
        return isHwEinkProduct;
    }

    /**
     * Starts the JOS init after the base class has run its own postInit. Everything that needs an
     * initialized SDK (buoy, update check, ads, owned-purchase replay) is chained in the success
     * listener, in that order, rather than called straight away.
     */
    @Override
    public void postInit(JsonObject data) {
        Log.i(TAG, "postInit");
        super.postInit(data);
        // The anti-addiction callback reports only the exit event to the game, as
        // on_antiaddiction_exit with code 0 and no raw payload.
        this.initTask = JosApps.getJosAppsClient(this.activity)
                .init(new AppParams(
                        AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME,
                        new AntiAddictionCallback() {
                            @Override
                            public void onExit() {
                                SdkMessage msg = new SdkMessage(CHANNEL, "on_antiaddiction_exit");
                                msg.code = 0;
                                SdkFacade.sendToGame(msg);
                            }
                        }));

        ResourceLoaderUtil.setmContext(this.activity);
        // The listeners hang on the task stored in initTask, so they answer this init round only.
        this.initTask
                .addOnSuccessListener(v -> {
                    Log.i(HuaweiSdkImp.this.TAG, "华为SDK初始化成功");

                    HuaweiSdkImp.this.hasInit = true;

                    HuaweiSdkImp.this.buoy(true);

                    // 应用升级
                    HuaweiSdkImp.this.update();

                    // 华为广告SDK初始化hwads
                    HuaweiSdkImp.this.adInit();

                    // Replays purchases that are still owned, for example ones paid for in an
                    // earlier session, once billing is reachable.
                    HuaweiSdkImp.this.defered_order();
                })
                .addOnFailureListener(exception -> {
                    Log.e(HuaweiSdkImp.this.TAG, "华为SDK初始化失败");
                    // Only ApiException failures have their status code logged; any other
                    // exception produces just the generic failure line, and the game is not told
                    // about either.
                    if (exception instanceof ApiException) {
                        ApiException result = (ApiException) exception;
                        int code = result.getStatusCode();
                        if (code == 7401) {
                            Log.e(HuaweiSdkImp.this.TAG, "错误码为7401时表示用户未同意华为联运隐私协议");
                        } else if (code == 7002) {
                            Log.e(HuaweiSdkImp.this.TAG, "错误码7002表示网络异常");
                        } else if (code == 907135003) {
                            Log.e(HuaweiSdkImp.this.TAG, "init statusCode=" + code);
                        } else {
                            Log.e(HuaweiSdkImp.this.TAG, "init statusCode=" + code);
                        }
                    }
                });

    }

    /**
     * Same init as postInit, but on success it calls login again with the saved data. It does not
     * call super.postInit. Login and getCurrentPlayer come here on
     * status 7400 or 7018, so if a later login gets those codes again, another round starts.
     */
    private void postInit_byLogin(JsonObject data) {
        this.initTask = JosApps.getJosAppsClient(this.activity)
                .init(new AppParams(
                        AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME,
                        new AntiAddictionCallback() {
                            @Override
                            public void onExit() {
                                SdkMessage msg = new SdkMessage(CHANNEL, "on_antiaddiction_exit");
                                msg.code = 0;
                                SdkFacade.sendToGame(msg);
                            }
                        }));
        ResourceLoaderUtil.setmContext(this.activity);
        this.initTask
                .addOnSuccessListener(v -> {
                    Log.i(HuaweiSdkImp.this.TAG, "华为SDK初始化成功");
                    // Apart from the final login call, this listener runs the same sequence as
                    // postInit's.
                    HuaweiSdkImp.this.hasInit = true;

                    // buoy
                    HuaweiSdkImp.this.buoy(true);

                    // 应用升级
                    HuaweiSdkImp.this.update();

                    // 华为广告SDK初始化hwads
                    HuaweiSdkImp.this.adInit();

                    HuaweiSdkImp.this.defered_order();

                    Log.i(HuaweiSdkImp.this.TAG, "尝试init成功后自动登陆");
                    // data is whatever reached this method. When getCurrentPlayer started the
                    // round it is null, and login then receives null.
                    HuaweiSdkImp.this.login(data);
                })
                .addOnFailureListener(exception -> {
                    Log.e(HuaweiSdkImp.this.TAG, "华为SDK初始化失败");
                    if (exception instanceof ApiException) {
                        ApiException result = (ApiException) exception;
                        int code = result.getStatusCode();
                        if (code == 7401) {
                            Log.e(HuaweiSdkImp.this.TAG, "错误码为7401时表示用户未同意华为联运隐私协议");
                        } else if (code == 7002) {
                            Log.e(HuaweiSdkImp.this.TAG, "错误码7002表示网络异常");
                        } else if (code == 907135003) {
                            Log.e(HuaweiSdkImp.this.TAG, "init statusCode=" + code);
                            // Starts a fresh init round with the same data. This method sets no
                            // retry count, so each repeat of this status starts another round.
                            HuaweiSdkImp.this.postInit_byLogin(data);
                        } else {
                            Log.e(HuaweiSdkImp.this.TAG, "init statusCode=" + code);
                        }
                    }
                });

    }

    /**
     * Initializes the ad SDK with the activity; it is called only after the JOS init has
     * succeeded.
     */
    private void adInit() {
        HwAds.init(this.activity);
    }

    /**
     * After the base init, reports an e-ink device to the game as on_is_HwEink with isHwEink true.
     * Other devices get no message.
     */
    @Override
    public void init(JsonObject data) {
        super.init(data);

        if (this.isHwEinkProduct()) {
            SdkMessage msg = new SdkMessage(CHANNEL, "on_is_HwEink");
            msg.code = 0;
            msg.raw = new JsonObject();
            msg.raw.addProperty("isHwEink", true);
            SdkFacade.sendToGame(msg);
        }
    }

    /**
     * Only the "android" provider is handled, through IntentShare; any other provider is only
     * logged. The provider and type keys must be present, because Gson's get returns null for a
     * missing key and getAsString would then throw.
     */
    @Override
    public void share(JsonObject data) {
        String provider = data.get("provider").getAsString();
        String type = data.get("type").getAsString();
        JsonObject payload = data.getAsJsonObject("payload");

        switch (provider) {
            case "android":
                IntentShare.share(this.activity, type, payload);
                break;

            default:
                Log.e("HALL2020", "不支持的分享渠道：" + provider);
                break;
        }

    }

    /**
     * Tries a silent sign-in first. On success it moves on to getCurrentPlayer, which sends the
     * actual on_login_result. Status 7400 or 7018 re-runs the init and then logs in again. Any
     * other ApiException opens the interactive sign-in activity instead. A failure that is not an
     * ApiException sends nothing.
     */
    @Override
    public void login(JsonObject data) {
        super.login(data);

        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(this.activity, getHuaweiIdParams())
                .silentSignIn();

        authHuaweiIdTask
                .addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                    @Override
                    public void onSuccess(AuthHuaweiId huaweiId) {
                        Log.d(HuaweiSdkImp.this.TAG, "signIn success");
                        HuaweiSdkImp.this.getCurrentPlayer(data);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;

                            if (7400 == apiException.getStatusCode() || 7018 == apiException.getStatusCode()) {
                                // 重新初始化后再次登录
                                Log.d(HuaweiSdkImp.this.TAG, "signIn failed" + apiException.getStatusCode());
                                // After the new init succeeds, postInit_byLogin calls login again
                                // with this same data.
                                HuaweiSdkImp.this.postInit_byLogin(data);
                            } else {
                                Log.d(HuaweiSdkImp.this.TAG, "signIn failed" + apiException.getStatusCode());
                                // The interactive result comes back later through onActivityResult
                                // and handleSignInResult.
                                HuaweiSdkImp.this.signInNewWay();
                            }
                        }
                    }
                });
    }

    /**
     * The base class sees every result first; this method then routes by request code alone, and
     * resultCode is not checked here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SIGN_IN_INTENT == requestCode) {
            this.handleSignInResult(data);
        } else if (PAY_INTENT == requestCode) {
            this.handlePayResult(data);
        } else {
            // Results for request codes this class did not start are passed to the game with code
            // 0 and the unknown request code.
            SdkMessage msg = new SdkMessage(CHANNEL, "on_activity_result");
            msg.code = 0;
            msg.raw = new JsonObject();
            msg.raw.addProperty("code", requestCode);
            msg.raw.addProperty("msg", "不清楚的activity result");

            SdkFacade.sendToGame(msg);
        }
    }

    /**
     * Turns the interactive sign-in result into an on_login_result. A null intent is sent as -997,
     * an empty result extra as -998 and unparsable JSON as -999; status 0 continues to
     * getCurrentPlayer, and any other status is sent as the login error code.
     */
    private void handleSignInResult(Intent data) {
        if (null == data) {
            Log.e(this.TAG, "signIn inetnt is null");

            SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
            msg.code = 1;
            msg.raw = new JsonObject();
            msg.raw.addProperty("code", -997);
            SdkFacade.sendToGame(msg);

            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            Log.e(this.TAG, "SignIn result is empty");

            SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
            msg.code = 1;
            msg.raw = new JsonObject();
            msg.raw.addProperty("code", -998);
            SdkFacade.sendToGame(msg);

            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            if (0 == signInResult.getStatus().getStatusCode()) {
                Log.d(this.TAG, "Sign in success.");
                // Passes null because no login request data is available here. If the player
                // lookup then hits 7400 or 7018, the init retry runs with null as well.
                this.getCurrentPlayer(null);
            } else {
                Log.d(this.TAG, "Sign in failed: " + signInResult.getStatus().getStatusCode());

                SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
                msg.code = 1;
                msg.raw = new JsonObject();
                msg.raw.addProperty("code", signInResult.getStatus().getStatusCode());
                SdkFacade.sendToGame(msg);
            }
        } catch (JSONException e) {
            Log.d(this.TAG, "Failed to convert json from signInResult.");

            SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
            msg.code = 1;
            msg.raw = new JsonObject();
            msg.raw.addProperty("code", -999);
            SdkFacade.sendToGame(msg);
        }
    }

    /**
     * Opens the HMS account sign-in screen; handleSignInResult receives its outcome under
     * SIGN_IN_INTENT.
     */
    private void signInNewWay() {
        Intent signInIntent = HuaweiIdAuthManager.getService(this.activity, getHuaweiIdParams())
                .getSignInIntent();
        this.activity.startActivityForResult(signInIntent, SIGN_IN_INTENT);
    }

    /**
     * The silent and the interactive sign-in both use these same game auth parameters.
     */
    private HuaweiIdAuthParams getHuaweiIdParams() {
        return (new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)).createParams();
    }

    /**
     * Fetches the signed-in player and sends one on_login_result with code 0, carrying the token,
     * timestamp, id, name, level, signature and an adult flag. The message is built here but sent
     * only after the extra-info request finishes, so the game always receives the adult field. If
     * fetching the player fails, a 7400 or 7018 status re-runs init with null data, any other
     * ApiException is sent as code 1, and a non-API exception sends nothing.
     */
    private void getCurrentPlayer(JsonObject data) {
        PlayersClientImpl client = (PlayersClientImpl) Games.getPlayersClient(this.activity);
        Task<Player> task = client.getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // Built only for the debug log; none of this text goes to the game.
                String playerInfo = "display:" + player.getDisplayName() + "\nplayerId:" + player.getPlayerId()
                        + "\nplayerLevel:" + player.getLevel() + "\ntimestamp:" + player.getSignTs() + "\nplayerSign:"
                        + player.getPlayerSign();

                Log.d(HuaweiSdkImp.this.TAG, playerInfo);

                SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
                msg.code = 0;
                msg.raw = new JsonObject();

                msg.raw.addProperty("token", player.getAccessToken());
                msg.raw.addProperty("ts", player.getSignTs());
                msg.raw.addProperty("player_id", player.getPlayerId());
                msg.raw.addProperty("display_name", player.getDisplayName());
                msg.raw.addProperty("player_level", player.getLevel());
                msg.raw.addProperty("sign", player.getPlayerSign());

                // The game's message is completed and sent from one of the two listeners below,
                // never from this method itself.
                Task<PlayerExtraInfo> playerExtraInfoTask = client.getPlayerExtraInfo(null);
                // A one-element array so the anonymous listeners can write the value. Tracing the
                // listeners: success gives 1; failures with 7022, 7002 or 7006 give 1; any other
                // status, or a non-API exception, leaves -1.
                final int[] adult = { -1 };
                playerExtraInfoTask
                        .addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                            @Override
                            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                                adult[0] = 1;
                                msg.raw.addProperty("adult", adult[0]);
                                SdkFacade.sendToGame(msg);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    ApiException result = (ApiException) e;
                                    int rtnCode = result.getStatusCode();
                                    if (rtnCode == 7022) {
                                        adult[0] = 1;
                                    }
                                    if (rtnCode == 7002 || rtnCode == 7006) {
                                        adult[0] = 1;
                                    }
                                }

                                msg.raw.addProperty("adult", adult[0]);
                                SdkFacade.sendToGame(msg);
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // On this path "code" is sent as text such as "rtnCode:" followed by the
                    // status, not as a number as on the other login errors.
                    String rstInfo = "rtnCode:" + apiException.getStatusCode();
                    if (7400 == apiException.getStatusCode() || 7018 == apiException.getStatusCode()) {
                        // 重新初始化后再次登录
                        Log.d(HuaweiSdkImp.this.TAG, "signIn failed" + apiException.getStatusCode());
                        // No login data is at hand here, so the init-and-login retry runs with
                        // null.
                        HuaweiSdkImp.this.postInit_byLogin(null);
                    } else {
                        Log.d(HuaweiSdkImp.this.TAG, rstInfo);

                        SdkMessage msg = new SdkMessage(CHANNEL, "on_login_result");
                        msg.code = 1;
                        msg.raw = new JsonObject();
                        msg.raw.addProperty("code", rstInfo);
                        SdkFacade.sendToGame(msg);
                    }
                }
            }
        });

    }

    /**
     * Checks for an app update and reports the outcome through UpdateCallBack. The cast requires
     * the host activity to be a MainActivity; any other activity class throws ClassCastException.
     */
    private void update() {
        JosApps.getAppUpdateClient(this.activity).checkAppUpdate(this.activity,
                new UpdateCallBack((MainActivity) this.activity));

    }

    /**
     * Creates a consumable purchase intent from the payload's product_id and ext. On success it
     * starts the checkout resolution, whose result reaches handlePayResult. A result without a
     * resolution sends nothing. Failures with owned or failed order status are passed to
     * consume_owned; other IAP errors are sent with their status, and other exceptions as -998.
     */
    @Override
    public void pay(JsonObject data) {
        super.pay(data);

        PurchaseIntentReq payload = this.create_payload(data.getAsJsonObject("payload"));
        // Copied to a final local so the anonymous listeners below can capture it.
        final Activity activity = this.activity;
        // Stored because handlePayResult gets only the result intent and needs the product id to
        // fall back to consume_owned.
        this.current_product_id = payload.getProductId();

        IapClient client = Iap.getIapClient(activity);

        Task<PurchaseIntentResult> task = client.createPurchaseIntent(payload);

        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        // The resolution opens the checkout activity; its result arrives through
                        // onActivityResult under PAY_INTENT.
                        status.startResolutionForResult(activity, PAY_INTENT);
                    } catch (IntentSender.SendIntentException exp) {
                        SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_pay_result");
                        msg.code = 1;
                        msg.raw = new JsonObject();
                        msg.raw.addProperty("code", -999);
                        msg.raw.addProperty("msg", exp.getMessage());
                        SdkFacade.sendToGame(msg);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_pay_result");
                msg.code = 1;
                msg.raw = new JsonObject();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    // For these two statuses no error is sent from here; consume_owned instead
                    // looks up the existing purchase of this product and reports it.
                    if (returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED
                            || returnCode == OrderStatusCode.ORDER_STATE_FAILED) {
                        HuaweiSdkImp.this.consume_owned(payload.getProductId());
                        return;
                    } else {
                        msg.raw.addProperty("code", returnCode);
                        msg.raw.addProperty("msg", e.getMessage());
                    }
                } else {
                    msg.raw.addProperty("code", -998);
                    msg.raw.addProperty("msg", "创建订单错误");
                }

                SdkFacade.sendToGame(msg);
            }
        });
    }

    /**
     * Does not consume anything: it queries owned consumables and sends an on_pay_result with code
     * 0 and consume_owned true for each entry whose product id matches. No match, a null result or
     * a failed query sends nothing, and two matching entries send two messages. Consuming is left
     * to consume_purchase.
     */
    private void consume_owned(final String product_id) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);

        IapClient mClient = Iap.getIapClient(this.activity);

        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(ownedPurchasesReq);

        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (null != result && null != result.getInAppPurchaseDataList()) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // The signature list is read at the same index as the data list, which
                        // assumes the two lists line up entry for entry.
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

                            if (product_id.equals(inAppPurchaseDataBean.getProductId())) {
                                SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_pay_result");
                                msg.code = 0;

                                msg.raw = new JsonObject();
                                msg.raw.addProperty("application_id", inAppPurchaseDataBean.getApplicationId());
                                msg.raw.addProperty("state", inAppPurchaseDataBean.getPurchaseState());
                                msg.raw.addProperty("token", inAppPurchaseDataBean.getPurchaseToken());
                                msg.raw.addProperty("signature", inAppSignature);

                                msg.raw.addProperty("consume_owned", true);

                                SdkFacade.sendToGame(msg);
                            }

                        } catch (JSONException e) {
                            SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_pay_result");
                            msg.code = 1;

                            msg.raw = new JsonObject();
                            msg.raw.addProperty("code", -997);
                            msg.raw.addProperty("msg", "数据解析错误");

                            SdkFacade.sendToGame(msg);
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Both product_id and ext must be present in the payload, or getAsString fails on a null
     * element. The price type is always consumable.
     */
    private PurchaseIntentReq create_payload(JsonObject data) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(data.get("product_id").getAsString());
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setDeveloperPayload(data.get("ext").getAsString());

        return req;
    }

    /**
     * Maps the checkout result to on_pay_result. A cancel gives code 2 with an empty raw object.
     * Success gives code 0 with the purchase fields and signature. Owned or failed status falls
     * back to consume_owned for the product of the last pay call. Any other status gives code 1
     * with the return code and error message.
     */
    private void handlePayResult(Intent data) {
        IapClient mClient = Iap.getIapClient(this.activity);
        PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);

        SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_pay_result");
        msg.raw = new JsonObject();

        switch (purchaseResultInfo.getReturnCode()) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                msg.code = 2;
                SdkFacade.sendToGame(msg);

                break;
            case OrderStatusCode.ORDER_STATE_SUCCESS:
                msg.code = 0;
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                String inAppSignature = purchaseResultInfo.getInAppDataSignature();
                try {
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

                    msg.raw.addProperty("application_id", inAppPurchaseDataBean.getApplicationId());
                    msg.raw.addProperty("state", inAppPurchaseDataBean.getPurchaseState());
                    msg.raw.addProperty("token", inAppPurchaseDataBean.getPurchaseToken());

                } catch (JSONException e) {
                    // The same message is switched to an error. Fields added before parsing failed
                    // may already be in raw.
                    msg.code = 1;
                    msg.raw.addProperty("code", -997);
                    msg.raw.addProperty("msg", "解析数据错误");
                }

                // The signature is added on both the success and the parse-error path.
                msg.raw.addProperty("signature", inAppSignature);

                SdkFacade.sendToGame(msg);
                break;

            case OrderStatusCode.ORDER_PRODUCT_OWNED:
            case OrderStatusCode.ORDER_STATE_FAILED:
                // current_product_id comes from the most recent pay call; it is null if pay never
                // ran in this instance.
                this.consume_owned(this.current_product_id);
                break;
            default:
                msg.code = 1;
                msg.raw.addProperty("code", purchaseResultInfo.getReturnCode());
                msg.raw.addProperty("msg", purchaseResultInfo.getErrMsg());
                SdkFacade.sendToGame(msg);
                break;
        }
    }

    /**
     * Written by pay and read only by handlePayResult.
     */
    private String current_product_id;

    /**
     * Dispatches by the "method" value after the base class has handled the call. Unknown names
     * are ignored without a reply. consume_purchase also needs a product_id key.
     */
    @Override
    public void invoke(JsonObject data) {
        super.invoke(data);
        String method = data.get("method").getAsString();

        if (method.equals("consume_purchase")) {
            this.consume_purchase(data.get("product_id").getAsString());
        } else if (method.equals("onResume")) {
            this.buoy(true);
        } else if (method.equals("onPause")) {
            this.buoy(false);
        } else if (method.equals("onCreate")) {
            this.buoy(true);
        } else if (method.equals("defered_order")) {
            this.defered_order();
        }
    }

    /**
     * Lists owned consumable purchases and sends one on_defered_order per entry, with its state,
     * token, signature and product id. Entries that fail to parse are skipped silently, and a
     * failed query sends nothing. Runs after each successful init and on request through invoke.
     */
    private void defered_order() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);

        IapClient mClient = Iap.getIapClient(this.activity);

        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(ownedPurchasesReq);

        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (null != result && null != result.getInAppPurchaseDataList()) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

                            SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_defered_order");

                            int purchase_state = inAppPurchaseDataBean.getPurchaseState();
                            // Only state 0 becomes code 0 and is left for the game to handle. Any
                            // other state, for example 1, becomes code 1 and a consume request is
                            // started for its token.
                            if (purchase_state == 0) {
                                msg.code = 0;
                            } else {
                                msg.code = 1;
                                // 非已支付状态的订单直接消耗
                                ConsumeOwnedPurchaseReq consumeOwnedpurchaseReq = new ConsumeOwnedPurchaseReq();
                                consumeOwnedpurchaseReq.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
                                // The consume task gets no listeners, so its outcome is neither
                                // checked nor reported; the message below is sent anyway.
                                mClient.consumeOwnedPurchase(consumeOwnedpurchaseReq);
                            }
                            msg.raw = new JsonObject();
                            msg.raw.addProperty("application_id", inAppPurchaseDataBean.getApplicationId());
                            msg.raw.addProperty("state", purchase_state);
                            msg.raw.addProperty("token", inAppPurchaseDataBean.getPurchaseToken());
                            msg.raw.addProperty("signature", inAppSignature);

                            // Set on every entry, whether or not a consume request was started.
                            msg.raw.addProperty("consume_owned", true);
                            msg.raw.addProperty("product_id", inAppPurchaseDataBean.getProductId());
                            SdkFacade.sendToGame(msg);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Consumes the first owned consumable that matches product_id and reports on_consume_result
     * from the consume task's listeners. If no entry matches, the loop ends and -996 is sent. If
     * the result or its list is null, nothing is sent.
     */
    private void consume_purchase(final String product_id) {
        // One message object is shared by every listener. Gson's addProperty overwrites an
        // existing key, so if several sends happen, the later one carries the latest code and msg
        // in the same raw object.
        final SdkMessage msg = new SdkMessage(PAY_PROVIDER, "on_consume_result");
        msg.raw = new JsonObject();

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        IapClient mClient = Iap.getIapClient(this.activity);

        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(ownedPurchasesReq);

        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (null != result && null != result.getInAppPurchaseDataList()) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            if (product_id.equals(inAppPurchaseDataBean.getProductId())) {
                                ConsumeOwnedPurchaseReq consumeOwnedpurchaseReq = new ConsumeOwnedPurchaseReq();
                                consumeOwnedpurchaseReq.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
                                Task<ConsumeOwnedPurchaseResult> consumeTask = mClient.consumeOwnedPurchase(consumeOwnedpurchaseReq);
                                consumeTask.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                                    @Override
                                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                                        msg.code = 0;
                                        SdkFacade.sendToGame(msg);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        if (e instanceof IapApiException) {
                                            IapApiException apiException = (IapApiException) e;
                                            int returnCode = apiException.getStatusCode();

                                            msg.code = 1;
                                            msg.raw.addProperty("code", returnCode);
                                            msg.raw.addProperty("msg", e.getMessage());
                                            SdkFacade.sendToGame(msg);
                                        } else {
                                            msg.code = 1;
                                            msg.raw.addProperty("code", -999);
                                            msg.raw.addProperty("msg", e.getMessage());
                                            SdkFacade.sendToGame(msg);
                                        }
                                    }
                                });
                                // Stops after the first match, so one call consumes at most one
                                // purchase and skips the -996 fallback below. The result arrives
                                // later from consumeTask's listeners.
                                return;
                            }

                        } catch (JSONException e) {
                            // Sends -997 and keeps scanning, so the game can get this error
                            // followed by another reply from the same call.
                            msg.code = 1;
                            msg.raw.addProperty("code", -997);
                            msg.raw.addProperty("msg", "外部错误");
                            SdkFacade.sendToGame(msg);
                        }
                    }
                    // Reached only when no entry matched; a match returns earlier.
                    msg.code = 1;
                    msg.raw.addProperty("code", -996);
                    msg.raw.addProperty("msg", "没有要删除的订单");

                    SdkFacade.sendToGame(msg);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Query failures carry the IAP status when there is one, and -998 otherwise.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();

                    msg.code = 1;
                    msg.raw.addProperty("code", returnCode);
                    msg.raw.addProperty("msg", e.getMessage());
                } else {
                    msg.code = 1;
                    msg.raw.addProperty("code", -998);
                    msg.raw.addProperty("msg", "外部错误");
                }

                SdkFacade.sendToGame(msg);
            }
        });
    }

    /**
     * Creates a new reward ad for the pos_id ad slot and starts loading it, replacing any earlier
     * ad even if it was never shown. Success sends on_ad_loaded. A load failure sends on_ad_error
     * with the raw code, a text from parse_load_error, and noad true when the code is NO_AD.
     */
    @Override
    public void loadRewardVideo(JsonObject data) {
        // 创建广告
        String adId = data.get("pos_id").getAsString(); // 广告位id
        this.current_reward_ad = new RewardAd(this.activity, adId);
        AdParam adParam = new AdParam.Builder().build(); // 创建AdParam对象。
        this.current_reward_ad.loadAd(adParam, new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                // Called when an ad is loaded successfully.
                SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_loaded");
                msg.code = 0;
                msg.raw = new JsonObject();
                msg.raw.addProperty("code", 0);
                SdkFacade.sendToGame(msg);
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {

                SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_error");
                msg.code = 1;

                msg.raw = new JsonObject();

                if (errorCode == AdParam.ErrorCode.NO_AD) {
                    msg.raw.addProperty("noad", true);
                }

                msg.raw.addProperty("code", errorCode);
                msg.raw.addProperty("error", HuaweiSdkImp.this.parse_load_error(errorCode));

                SdkFacade.sendToGame(msg);
            }
        });
    }

    /**
     * Checks the ad in order: no ad object sends -997 with noad true; an ad still loading sends
     * -999; a loaded ad is shown with a listener that reports failures, closing and the earned
     * reward.
     */
    @Override
    public void showRewardVideo(JsonObject data) {
        if (this.current_reward_ad == null) {
            SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_error");
            msg.code = 1;
            msg.raw = new JsonObject();

            msg.raw.addProperty("noad", true);

            msg.raw.addProperty("code", -997);
            msg.raw.addProperty("error", "当前没有广告");

            SdkFacade.sendToGame(msg);

            return;
        }
        if (this.current_reward_ad.isLoaded()) {
            this.current_reward_ad.show(activity, new RewardAdStatusListener() {
                @Override
                public void onRewardAdOpened() {
                    // Called when the playback of ad starts.
                }

                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    // Called when the ad fails to be displayed.
                    SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_error");
                    msg.code = 1;
                    msg.raw = new JsonObject();

                    msg.raw.addProperty("code", errorCode);
                    msg.raw.addProperty("error", HuaweiSdkImp.this.parse_show_error(errorCode));

                    SdkFacade.sendToGame(msg);
                }

                @Override
                public void onRewardAdClosed() {
                    // Called when the rewarded video ad is closed.
                    SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_close");
                    // A close always sends code 1 with no raw payload, whether or not
                    // on_ad_complete was sent before it.
                    msg.code = 1;

                    SdkFacade.sendToGame(msg);
                }

                @Override
                public void onRewarded(Reward reward) {
                    // Called when a user has viewed a rewarded video ad
                    // and completes it.
                    SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_complete");
                    msg.code = 0;
                    msg.raw = new JsonObject();

                    msg.raw.addProperty("code", 0);

                    SdkFacade.sendToGame(msg);
                }
            }); // 展示广告。
        } else {
            SdkMessage msg = new SdkMessage(CHANNEL, "on_ad_error");
            msg.code = 1;
            msg.raw = new JsonObject();

            msg.raw.addProperty("code", -999);
            msg.raw.addProperty("error", "当前广告正在加载");

            SdkFacade.sendToGame(msg);
        }
    }

    /**
     * Maps load error codes 0 to 5 to a message text; any other code, for example 9, keeps the
     * generic load-failure text.
     */
    private String parse_load_error(int code) {
        String error = "广告加载失败";

        if (code == 0) {
            error = "广告商内部错误";
        } else if (code == 1) {
            error = "无效的广告请求";
        } else if (code == 2) {
            error = "加载广告网络错误";
        } else if (code == 3) {
            error = "当前没有广告，请稍后再试";
        } else if (code == 4) {
            error = "广告加载中";
        } else if (code == 5) {
            error = "当前版本不支持广告";
        }

        return error;
    }

    /**
     * Maps show error codes 0 to 3 to a message text; any other code keeps the generic
     * playback-failure text.
     */
    private String parse_show_error(int code) {
        String error = "广告播放失败";

        if (code == 0) {
            error = "广告商内部错误";
        } else if (code == 1) {
            error = "重复的广告请求";
        } else if (code == 2) {
            error = "广告未加载完成";
        } else if (code == 3) {
            error = "后台运行";
        }

        return error;
    }

    /**
     * Receives the app-update check result. It keeps the MainActivity that is needed to open the
     * update dialog.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private MainActivity apiActivity;

        private UpdateCallBack(MainActivity apiActivity) {
            this.apiActivity = apiActivity;
        }

        /**
         * A null intent, or one without upgrade info, sends code 0. When upgrade info is present,
         * it opens the update dialog and sends code 1. Whenever an intent is present, its status
         * (0 if absent) and its fail reason are added as well.
         */
        public void onUpdateInfo(Intent intentData) {
            SdkMessage msg = new SdkMessage(UPDATE_PROVIDER, "on_update_info");
            msg.code = 0;
            msg.raw = new JsonObject();

            if (intentData != null) {

                Serializable info = intentData.getSerializableExtra("updatesdk_update_info");
                int status = intentData.getIntExtra("status", 0);
                String failReason = intentData.getStringExtra("failreason");

                if (info instanceof ApkUpgradeInfo) {
                    msg.raw.addProperty("code", 1);
                    msg.raw.addProperty("msg", "选择更新");

                    JosApps.getAppUpdateClient(this.apiActivity).showUpdateDialog(this.apiActivity,
                            (ApkUpgradeInfo) info, false);
                } else {
                    msg.raw.addProperty("code", 0);
                    msg.raw.addProperty("msg", "没有更新");
                }

                msg.raw.addProperty("status", status);
                msg.raw.addProperty("reason", failReason);

            } else {
                msg.raw.addProperty("code", 0);
                msg.raw.addProperty("msg", "没有更新");
            }

            SdkFacade.sendToGame(msg);
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {

        }

        /**
         * Left empty; update store errors are not reported either.
         */
        public void onUpdateStoreError(int i) {

        }
    }
}
