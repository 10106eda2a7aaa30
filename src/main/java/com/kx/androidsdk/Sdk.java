/*
 * Implements BaseSdk's lifecycle and host calls on top of the HMS game, account and in-app
 * purchase libraries, through one shared instance. The host calls initSDK first. It reads URLs and
 * ids from the argument string and the app meta-data, then starts the asynchronous game-services
 * init; login, charge, logout and savePlayerInfo wait on the _isInited flag that init's success
 * sets. Login runs silent sign-in, or the sign-in screen, then getCurrentPlayer, then loginVerify
 * against the game server. Purchases go through isSupportPay, the payment screen, onActivityResult
 * and deliverProduct. Results reach the host as named notifications through sendMessage, while
 * playerId, sessionId and m_sdk_UID hold the login state that these paths share.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为渠道
 */
public class Sdk extends BaseSdk {

    /**
     * The single instance that getInstance returns; the nested static UpdateCallBack also logs
     * through it, and the private constructor means no other instance is made outside this class.
     */
    private static final Sdk _sdk = new Sdk();
    /**
     * Server address that deliverProduct posts each purchase to; initSDK replaces it when the
     * argument string carries feiliu_callBackUrl.
     */
    private String m_callBackUrl = "https://sdk-server.example/sdk/pay/huawei";
    /**
     * Base URL for loginVerify, which joins the signed parameter string directly onto it; initSDK
     * replaces it from the feiliu_loginVerify key.
     */
    private String m_loginVerifyURL = "https://sdk-server.example/sdk/login/huawei";
    /**
     * Replaced in initSDK from the huawei_genSignURL key.
     */
    private String _genSignURL = "https://sdk-server.example/sdk/genSign/huawei";
    /**
     * m_f and m_gameId go into the signed login request; initSDK takes them from the Fvalue and
     * gameId keys, keeping these values when a key is missing.
     */
    private String m_f = "563221741001";
    private String m_gameId = "5632";
    /**
     * m_appid and m_cpid are sent with both login verification and purchase delivery, and m_appid
     * is also part of the developer payload; initSDK overwrites them from the HUAWEI_APPID and
     * HUAWEI_CPID meta-data when present.
     */
    private String m_appid = "YOUR_HUAWEI_APP_ID";
    private String m_cpid = "YOUR_HUAWEI_CP_ID";
    /**
     * chargeArgs, productName and orderId hold the latest charge request. deliverProduct reports
     * productName and orderId, so a purchase delivered through queryPurchases carries whatever
     * charge came last, or empty strings if none did.
     */
    private String chargeArgs = "";
    private String productName = "";
    private String orderId = "";
    private String TAG = "Sdk";
    private boolean checkCertification = false;
    /**
     * Rebuilt on every show call, so it only ever holds the latest line.
     */
    StringBuffer sbLog = new StringBuffer();
    /**
     * Becomes true only in the init success listener and is never reset here; it gates the float
     * window on pause and resume, plus login, charge, logout and savePlayerInfo.
     */
    private boolean _isInited = false;
    /**
     * True from the start of an init attempt until that attempt succeeds; onResume uses it to
     * start init again.
     */
    private boolean waitingopenhms = false;

    /**
     * Set in initSDK before game-services init starts, so it already exists once charge passes its
     * _isInited check; isSupportPay and queryPurchases hand it to IapRequestHelper.
     */
    private IapClient mClient;
    /**
     * Account id taken from the login server reply. Non-null means logged in for getIsLogined and
     * getAccountId, and every logout path sets it back to null.
     */
    private String m_sdk_UID = null;
    /**
     * Task of the most recent init attempt; each retry from onResume replaces it.
     */
    Task<Void> initTask;

    /**
     * Player from the last successful getCurrentPlayer whose id matched, handed to loginVerify.
     */
    private Player saveUserData = null;
    /**
     * Empty when nobody is signed in. getCurrentPlayer compares each new player against it to
     * detect an account change, and gameBegin, gameEnd, gamePlayExtra and savePlayerInfo stop
     * early while it is empty.
     */
    private String playerId = "";
    /**
     * The transactionId returned for the GAMEBEGIN event; gameEnd sends it back and gamePlayExtra
     * uses it to ask for play time.
     */
    private String sessionId = null;
    /**
     * 参数设置
     */
    private static final int SIGN_IN_INTENT = 3000;
    /**
     * 900 * 1000 ms is 900000 ms, i.e. 15 minutes between the gamePlayExtra checks that
     * reportLogin schedules.
     */
    private static final int HEARTBEAT_TIME = 900 * 1000;
    /**
     * The Timer thread only posts to this handler, which runs on the main looper, so gamePlayExtra
     * and its dialogs run on the UI thread.
     */
    private Handler heartbeatHandler;
    private Timer heartbeatTimer;

    public static Sdk getInstance() {
        return _sdk;
    }

    private Sdk() {
        // 注册支持的功能
        addSupportedFunction("initSDK");
        addSupportedFunction("login");
        addSupportedFunction("charge");
        addSupportedFunction("getIsLogined");
        addSupportedFunction("reportLogin");
        addSupportedFunction("getPlatform");
        addSupportedFunction("setRoleData");
        addSupportedFunction("setupNotification");
        addSupportedFunction("sendTrackEvent");
    }

    @Override
    public void createInstance(Activity context, SdkNotificationListener sdkNotificationListener) {
        super.createInstance(context, sdkNotificationListener);
    }

    @Override
    public void onCreateInstance() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
        // Sends a GAMEBEGIN event on every activity start; before a player is known, gameBegin
        // only logs and returns.
        gameBegin();
    }

    @Override
    public void onPause() {
        // The float window is only touched after init has succeeded.
        if (_isInited) {
            hideFloatWindowNewWay();
        }
    }

    @Override
    public void onResume() {
        // An init that was started but has not succeeded, including one that failed, is attempted
        // again on every resume.
        if(waitingopenhms){
            initHuaweiSdk();
        }
        if (_isInited) {
            showFloatWindowNewWay();
            // Re-reads the current player on each resume. This is how an account switched while
            // the app was in the background gets noticed and logged out.
            getCurrentPlayer();
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
        // Closes the session opened by gameBegin; nothing is sent if no sessionId was recorded.
        gameEnd();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void setupNotification(String args) {
        super.setupNotification(args);
    }

    public void showLog(String msg) {
        show(msg);
    }

    protected void show(String msg){
        // Prints to standard output rather than Log, prefixed with the local time in yyyy-MM-dd
        // HH:mm:ss form.
        sbLog = new StringBuffer();
        String DATE_FORMAT ="yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT,Locale.ENGLISH);
        String date = format.format(new Date());
        sbLog.append(date).append(":").append(msg);
        sbLog.append('\n');
        System.out.println(sbLog.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SIGN_IN_INTENT matches the request code signInNewWay starts the sign-in screen with.
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data);
        }
        // 6666 is the request code isSupportPay's failure path uses to open a resolution screen;
        // both parsed values are discarded here.
        if (requestCode == 6666 && data != null) {
            // 判断IAP支持账号的国家区域
            IapClientHelper.parseRespCodeFromIntent(data);
            // 判断IAP支持账号登录的类型
            IapClientHelper.parseAccountFlagFromIntent(data);
        }
        // REQ_CODE_BUY is the request code that isSupportPay uses to open the payment screen.
        if (requestCode == Constants.REQ_CODE_BUY) {
            if (data == null) {
                Log.e(TAG, "data is null");
                return;
            }
            // A fresh client is built from the context here instead of using the mClient field.
            IapClient mClient = Iap.getIapClient(_context);
            PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);
            // Return code 0 delivers the purchase. The 60000 branch only shows a toast. -1 and
            // 60051 fall back to queryPurchases, which lists owned purchases and delivers each
            // one. Any other code is ignored.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    // 用户支付成功
                    deliverProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                    break;
                case 60000:
                    // 用户取消支付
                    Toast.makeText(_context, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                case 60051:
                    // 支付失败或该商品已拥有，查询已购商品
                    queryPurchases(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Verifies the player's signature with the login server on a new thread and reports the
     * outcome to the host as LoginNotification.
     */
    public void loginVerify(Player result) {
        System.out.print(result);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is hashed by getMD5_ASC before "sign" is added, so the sign covers only
                // the keys put above it.
                HashMap<String, String> m_kvs = new HashMap<String, String>();
                m_kvs.put("appId", m_appid);
                m_kvs.put("cpid", m_cpid);
                m_kvs.put("f", m_f);
                m_kvs.put("gameid", m_gameId);
                m_kvs.put("timestamp", result.getSignTs());
                // The player signature goes through Base64Util before it is placed in the query
                // string, using the platform default charset for getBytes.
                m_kvs.put("gameAuthSign", Base64Util.encode(result.getPlayerSign().getBytes()));
                m_kvs.put("playerId", result.getPlayerId());
                m_kvs.put("playerlevel", result.getLevel() + "");
                m_kvs.put("newApi", "true");
                String md5 = getMD5_ASC(m_kvs);
                m_kvs.put("sign", md5);
                Log.e("m_appid", m_appid);
                Log.e("m_cpid", m_cpid);
                Log.e("m_f", m_f);
                Log.e("m_gameId", m_gameId);
                Log.e("result.getTs()", result.getSignTs());
                // No separator is added here: m_loginVerifyURL and the built parameter string are
                // joined exactly as they are.
                String params = paramBuilder(m_kvs);
                try {
                    // The blocking request runs on this worker thread, keeping it off the UI
                    // thread; 60 is passed as the timeout argument.
                    String reply = HttpUtil.getUrl(m_loginVerifyURL + params, 60, false, null);
                    Log.d("m_loginVerifyURL", m_loginVerifyURL);
                    // The reply is split on ':' and must have at least six fields: index 0 must be
                    // "ok", 2 is the user id, 3 the token and 5 the account id. A failed request, a
                    // shorter reply or a refusal ends with a LoginNotification whose result is false.
                    String tempData[] = reply.split(":");
                    // 登录服务器验证通过
                    if (tempData[0].equals("ok")) {
                        // Stored before the notification is sent, so getIsLogined already answers
                        // true when the host reacts to it.
                        m_sdk_UID = tempData[5];
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "true");
                        bundle.putString("userId", tempData[2]);
                        bundle.putString("token", tempData[3]);
                        sendMessage("LoginNotification", bundle);
                        // The float window is shown only after a verified login.
                        showToolBar();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached after an exception and after any reply whose first field is not "ok".
                Bundle bundle = new Bundle();
                bundle.putString("result", "false");
                sendMessage("LoginNotification", bundle);
            }
        }).start();

    }

    @Override
    public void initSDK(String args) {
        Log.d("game initSDK","initSDK");
        // Calls after init has succeeded do nothing. A call while init is still pending runs the
        // whole setup again, including a new init and update check.
        if (!_isInited) {
            // Each setting keeps its current value when its key is missing from args.
            Bundle paramBundle = CommonUtil.strings2Bundle(args);
            m_callBackUrl = CommonUtil.getValueWithDefaultValue(paramBundle, "feiliu_callBackUrl", m_callBackUrl);
            m_loginVerifyURL = CommonUtil.getValueWithDefaultValue(paramBundle, "feiliu_loginVerify", m_loginVerifyURL);
            _genSignURL = CommonUtil.getValueWithDefaultValue(paramBundle, "huawei_genSignURL", _genSignURL);
            m_f = CommonUtil.getValueWithDefaultValue(paramBundle, "Fvalue", m_f);
            m_gameId = CommonUtil.getValueWithDefaultValue(paramBundle, "gameId", m_gameId);
            // Only the exact text "true" turns this on.
            checkCertification = CommonUtil.getValueWithDefaultValue(paramBundle, "checkCertification", "false").equals("true");
            try {
                // A missing meta-data bundle makes getString throw NullPointerException, which is
                // caught below, leaving m_appid and m_cpid at their defaults.
                Bundle meta = _context.getPackageManager().getApplicationInfo(
                        _context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if(meta.getString("HUAWEI_APPID") != null){
                    // Keeps everything after the first character of the stored value; for example,
                    // a stored "x12345" becomes "12345". m_cpid below is trimmed the same way.
                    m_appid = meta.getString("HUAWEI_APPID").substring(1, meta.getString("HUAWEI_APPID").length());
                }
                if(meta.getString("HUAWEI_CPID") != null){
                    m_cpid = meta.getString("HUAWEI_CPID").substring(1,meta.getString("HUAWEI_CPID").length());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("initSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("initSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
            // 获取IAP服务对象
            mClient = Iap.getIapClient(_context);
            // 初始化华为游戏服务
            initHuaweiSdk();
            // 设置游戏温馨提示
            Games.getPlayersClient(_context).setGameTrialProcess(new MyGameTrialProc(_context) {
                @Override
                public void onTrialTimeout() {

                }

                @Override
                public void onCheckRealNameResult(boolean isRealName) {
                    if (isRealName) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setTitle("游戏温馨提示");
                    builder.setMessage("请重新登录以完成实名认证方可继续游戏！");
                    builder.setPositiveButton("去实名认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout("");
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            });
            // The update check starts each time this branch runs, alongside init rather than after
            // it.
            checkUpdate();
        }
    }

    /**
     * Starts the game-services init unless an earlier attempt already succeeded; setting
     * waitingopenhms first makes onResume retry this attempt if it does not succeed.
     */
    private void initHuaweiSdk(){
        if(_isInited){
            waitingopenhms = false;
            return;
        }
        else{
            waitingopenhms = true;
        }
        AccountAuthParams param = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // The anti-addiction exit callback clears the same state as logout does, but without
        // logout's _isInited check.
        AppParams appParams = new AppParams(param,new AntiAddictionCallback() {
            @Override
            public void onExit() {
                // 处理玩家退出，同步为未登录状态
                Bundle bundle = new Bundle();
                bundle.putString("result", "true");
                sendMessage("LogoutNotification", bundle);
                m_sdk_UID = null;
                saveUserData = null;
                playerId = "";
                sessionId = null;
            }
        });
        // init is asynchronous: _isInited is set only in the success listener, so calls made right
        // after initSDK still see it false.
        initTask = JosApps.getJosAppsClient(_context).init(appParams);
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Init success.
                showLog("init success");
                Bundle bundle = new Bundle();
                bundle.putString("result", "true");
                sendMessage("INITSDKNotification", bundle);
                _isInited = true;
                waitingopenhms = false;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not ApiException produce no log at all.
                if(e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    // Status 7401 is handled as the player rejecting the privacy agreement (see
                    // the comment below). Local login state is cleared.
                    if(statusCode == 7401) {
                        // 玩家拒绝了隐私协议，同步为未登录状态
                        showLog("has reject the protocol");
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "true");
                        sendMessage("LogoutNotification", bundle);
                        m_sdk_UID = null;
                        saveUserData = null;
                        playerId = "";
                        sessionId = null;
                    }
                    showLog("init failed, " + e.getMessage());
                    // waitingopenhms stays true, so a failed init is tried again at the next
                    // onResume.
                }
            }
        });
    }

    private void checkUpdate() {
        // Results arrive in UpdateCallBack, which holds the activity given here.
        JosApps.getAppUpdateClient(_context).checkAppUpdate(_context, new UpdateCallBack(_context));
    }

    /**
     * Static, so it keeps no reference to an Sdk object; it logs through the shared _sdk instance
     * instead.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private Activity apiActivity;

        private UpdateCallBack(Activity apiActivity) {
            this.apiActivity = apiActivity;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // Only an ApkUpgradeInfo stored under updatesdk_update_info opens the update
                // dialog; a null intent logs nothing.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    _sdk.showLog("check update success");
                    JosApps.getAppUpdateClient(apiActivity).showUpdateDialog(apiActivity, (ApkUpgradeInfo) info, false);
                } else {
                    _sdk.showLog("check update failed");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            // This callback and the two store-error callbacks below only log; the intent and
            // response codes are not used.
            Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
            _sdk.showLog("check update failed");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            _sdk.showLog("check update failed");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            _sdk.showLog("check update failed");
        }
    }

    /**
     * Parses the sign-in screen's JSON result. On status 0 it registers the account with
     * SignInCenter and continues to getCurrentPlayer, the same two steps as login's silent sign-in
     * success path.
     */
    private void handleSignInResult(Intent data) {
        if (data == null) {
            showLog("signIn inetnt is null");
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            showLog("SignIn result is empty");
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            if (0 == signInResult.getStatus().getStatusCode()) {
                showLog("Sign in success.");
                showLog("Sign in result: " + signInResult.toJson());
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                getCurrentPlayer();
            } else {
                showLog("Sign in failed: " + signInResult.getStatus().getStatusCode());
            }
        } catch (JSONException e) {
            showLog("Failed to convert json from signInResult.");
        }
    }

    /**
     * Opens the interactive sign-in screen; its result returns through onActivityResult under
     * SIGN_IN_INTENT.
     */
    public void signInNewWay() {
        HuaweiIdAuthParams authParams = getHuaweiIdParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(_context, authParams);
        Intent intent = service.getSignInIntent();
        _context.startActivityForResult(intent, SIGN_IN_INTENT);
    }

    public HuaweiIdAuthParams getHuaweiIdParams() {
        // Uses the default game auth parameters with no extra scopes added; login and signInNewWay
        // both build their service from this.
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        return authParamsHelper.createParams();
    }

    @Override
    public void login(String args) {
        // Before init succeeds, login does nothing and sends no notification.
        if (_isInited) {
            HuaweiIdAuthParams authParams = getHuaweiIdParams();
            HuaweiIdAuthService service = HuaweiIdAuthManager.getService(_context, authParams);
            // Silent sign-in is tried first. Only an ApiException failure falls back to the
            // sign-in screen, after logout has cleared local state.
            Task<AuthHuaweiId> getIdTask = service.silentSignIn();
            getIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                @Override
                public void onSuccess(AuthHuaweiId authHuaweiId) {
                    showLog("signIn success");
                    showLog("display:" + authHuaweiId.getDisplayName());
                    SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
                    getCurrentPlayer();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Other exception types end the attempt without a notification.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        showLog("signIn failed:" + apiException.getStatusCode());
                        showLog("start getSignInIntent");
                        logout("");
                        signInNewWay();
                    }
                }
            });
        }
    }

    /**
     * Fetches the signed-in player. A first player, or one whose id is unchanged, goes on to
     * loginVerify. A different id from the stored one, or a failure while someone was logged in,
     * logs out instead.
     */
    public void getCurrentPlayer() {
        PlayersClient gameService = Games.getPlayersClient(_context);
        Task<Player> task = gameService.getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String playerInfo = "display:" + player.getDisplayName() + "\n" + "playerId:"
                        + player.getPlayerId() + "\n" + "playerLevel:" + player.getLevel() + "\n"
                        + "timestamp:" + player.getSignTs() + "\n" + "playerSign:" + player.getPlayerSign();
                showLog(playerInfo);
                // Example: stored "A" and returned "B" means logout plus a toast, with no
                // verification; stored "" means "B" is stored and verified. Because logout has
                // already emptied playerId when init succeeded, the following gameEnd returns at
                // its first check.
                if (!playerId.equals("") && !playerId.equals(player.getPlayerId())) {
                    logout("");
                    gameEnd();
                    Toast toast = Toast.makeText(_context, "华为登录账号发生变化，请重新登录！", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    playerId = player.getPlayerId();
                    saveUserData = player;
                    // Every matching fetch, including the one on each resume, sends a fresh server
                    // verification and a new LoginNotification.
                    loginVerify(saveUserData);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    showLog(result);
                    // A failure while nobody is logged in is only logged.
                    if (!playerId.equals("")) {
                        logout("");
                        gameEnd();
                        Toast toast = Toast.makeText(_context, "华为登录账号异常，请重新登录！", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * Runs from the heartbeat every 15 minutes and reads the real-name, adult and play-duration
     * data for the session opened by gameBegin.
     */
    public void gamePlayExtra() {
        if (TextUtils.isEmpty(playerId)) {
            showLog("GetCurrentPlayer first.");
            return;
        }
        // sessionId is still null if no GAMEBEGIN reply has been parsed yet; it is passed as it
        // is.
        Games.getPlayersClient(_context).getPlayerExtraInfo(sessionId)
                .addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                    @Override
                    public void onSuccess(PlayerExtraInfo extraInfo) {
                        // Obtain the detailed player information.
                        if (extraInfo != null) {
                            showLog("IsRealName: " + extraInfo.getIsRealName() + ", IsAdult: "
                                    + extraInfo.getIsAdult() + ", PlayerId: " + extraInfo.getPlayerId()
                                    + ", PlayerDuration: " + extraInfo.getPlayerDuration());
                            // Time limit control.
                            if (extraInfo.getIsAdult() == false) {
                                //提示玩家即将达到时间限制
                                if (extraInfo.getPlayerDuration() >= 60 && extraInfo.getPlayerDuration() < 90) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                                    builder.setTitle("游戏温馨提示");
                                    builder.setMessage("根据健康系统限制，由于您是未成年玩家，非节假日仅能游戏1.5小时。您今天已经进行游戏1小时，请注意休息。");
                                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                } else if (extraInfo.getPlayerDuration() >= 90) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                                    builder.setTitle("游戏温馨提示");
                                    builder.setMessage("根据健康系统限制，由于您是未成年玩家，非节假日仅能游戏1.5小时。您今天已经进行游戏1.5小时，不能继续游戏，请注意休息。");
                                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logout("");
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        } else {
                            showLog("Player extra info is empty.");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    showLog(result);
                    // These status codes only pick a log message; none of them changes state or
                    // stops play.
                    if (((ApiException) e).getStatusCode() == 7023) {
                        showLog("It is recommended to check every 15 minutes.");
                    } else if ((((ApiException) e).getStatusCode() == 7002 && NetworkUtil.isNetworkAvailable(_context)) || ((ApiException) e).getStatusCode() == 7006) {
                        showLog("No additional user information was found and allow the player to enter the game");
                    }
                }
            }
        });
    }

    /**
     * Sends GAMEBEGIN with a fresh random UUID as its key, then keeps the returned transactionId
     * as sessionId for gameEnd and gamePlayExtra.
     */
    public void gameBegin() {
        if (TextUtils.isEmpty(playerId)) {
            showLog("GetCurrentPlayer first.");
            return;
        }
        String key = UUID.randomUUID().toString();
        String eventType = "GAMEBEGIN";
        Games.getPlayersClient(_context).submitPlayerEvent(playerId, key, eventType)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String jsonRequest) {
                        if (jsonRequest == null) {
                            showLog("jsonRequest is null");
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(jsonRequest);
                            // If the reply has no transactionId, the exception is caught and
                            // sessionId keeps its previous value.
                            sessionId = jObject.getString("transactionId");
                        } catch (JSONException e) {
                            showLog("parse jsonArray meet json exception");
                            return;
                        }
                        showLog("submitPlayerEvent traceId: " + jsonRequest);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                            showLog(result);
                            // As in gamePlayExtra, these codes only choose which message is
                            // logged.
                            if (((ApiException) e).getStatusCode() == 7022) {
                                showLog("The player is an adult or has not been authenticated by real name");
                            } else if ((((ApiException) e).getStatusCode() == 7002 && NetworkUtil.isNetworkAvailable(_context)) || ((ApiException) e).getStatusCode() == 7006) {
                                showLog("Allow the player to enter the game without checking the remaining time");
                            }
                        }
                    }
                });
    }

    /**
     * Needs both playerId and sessionId. sessionId is not cleared here, so a later onStop sends
     * the same id again unless a new gameBegin or a logout has replaced it first.
     */
    public void gameEnd() {
        if (TextUtils.isEmpty(playerId)) {
            showLog("GetCurrentPlayer first.");
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            showLog("SessionId is empty.");
            return;
        }
        String eventType = "GAMEEND";
        Games.getPlayersClient(_context).submitPlayerEvent(playerId, sessionId, eventType)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String traceId) {
                        showLog("submitPlayerEvent traceId: " + traceId);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    showLog(result);
                }
            }
        });
    }

    private void showFloatWindowNewWay() {
        // Shown on resume and after a verified login; hidden on pause and through hideToolBar.
        Games.getBuoyClient(_context).showFloatWindow();
    }

    private void hideFloatWindowNewWay() {
        Games.getBuoyClient(_context).hideFloatWindow();
    }

    /**
     * Only clears local state and notifies the host; no sign-out call is made to the account
     * service. Before init succeeds it does nothing.
     */
    @Override
    public void logout(String args) {
        if (_isInited) {
            Bundle bundle = new Bundle();
            bundle.putString("result", "true");
            sendMessage("LogoutNotification", bundle);
            m_sdk_UID = null;
            saveUserData = null;
            playerId = "";
            sessionId = null;
        }
    }

    @Override
    public void showToolBar() {
        showFloatWindowNewWay();
    }

    @Override
    public void hideToolBar() {
        hideFloatWindowNewWay();
    }

    @Override
    public void accountSwitch(String args) {
    }

    @Override
    public void share(String args) {
    }

    /**
     * Checks the purchase environment, builds a purchase intent for the product named in args, and
     * opens the payment screen under REQ_CODE_BUY; the outcome continues in onActivityResult.
     */
    public void isSupportPay(String args) {
        Task<IsEnvReadyResult> task = Iap.getIapClient(_context).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // Obtain the execution result.
                isEnvReadyResult.getAccountFlag();
                // The charge fields are stored only after the environment check succeeds, so a
                // failed check leaves the previous order's values in place.
                chargeArgs = args;
                Bundle paramBundle = CommonUtil.strings2Bundle(args);
                orderId = CommonUtil.getValueWithDefaultValue(paramBundle, "orderID", "0");
                productName = CommonUtil.getValueWithDefaultValue(paramBundle, "productName", "0");
                String price = CommonUtil.getValueWithDefaultValue(paramBundle, "productPrice", "0");
                String productId = CommonUtil.getValueWithDefaultValue(paramBundle, "productId", "0");
                // Joins roleId, zoneId, productId, orderID, m_appid and productPrice with '#'. For
                // role 7, zone 2, product p1, order o9 and price 6 this gives "7#2#p1#o9#" +
                // m_appid + "#6"; any missing key becomes "0".
                String developerPayload = CommonUtil.getValueWithDefaultValue(paramBundle, "roleId", "0") + "#"
                        + CommonUtil.getValueWithDefaultValue(paramBundle, "zoneId", "0") + "#"
                        + productId + "#" + orderId +
                        "#" + m_appid + "#" + price;
                IapRequestHelper.createPurchaseIntent(mClient, productId,
                        developerPayload, 0, new IapApiCallback<PurchaseIntentResult>() {
                            @Override
                            public void onSuccess(PurchaseIntentResult result) {
                                //Pull up the product payment screen.
                                if (result == null) {
                                    Log.e(TAG, "result is null");
                                    return;
                                }
                                Status status = result.getStatus();
                                if (status == null) {
                                    Log.e(TAG, "status is null");
                                    return;
                                }
                                // you should pull up the page to complete the payment process.
                                IapRequestHelper.startResolutionForResult(_context, status, Constants.REQ_CODE_BUY);
                            }

                            @Override
                            public void onFail(Exception e) {
                                // When ExceptionHandle returns 60051, owned purchases are queried
                                // and delivered, the same fallback onActivityResult uses.
                                int returnCode = ExceptionHandle.handle(_context, e);
                                if (returnCode != 0) {
                                    Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                                    if (returnCode == 60051) {
                                        queryPurchases(null);
                                    }
                                }
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Determine the cause.
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    // Only status 60050 with a resolution opens a screen, under request code 6666.
                    // Any other failure, or a launch that throws, ends the charge with no
                    // notification.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(_context, 6666);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void charge(String args) {
        // A charge made before init succeeds is dropped without a notification.
        if (!_isInited) {
            return;
        }
        isSupportPay(args);
    }

    /**
     * Lists owned purchases one page at a time and delivers each one; a non-empty continuation
     * token triggers a recursive call for the next page, while the first call passes null.
     */
    private void queryPurchases(String token) {
        IapRequestHelper.obtainOwnedPurchases(mClient,
                0, token, new IapApiCallback<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        // Obtain the order information.
                        if (result == null) {
                            Log.e(TAG, "obtainOwnedPurchases result is null");
                            return;
                        }
                        Log.i(TAG, "obtainOwnedPurchases, success");
                        if (result.getInAppPurchaseDataList() != null) {
                            List<String> purchaseDataList = result.getInAppPurchaseDataList();
                            List<String> signatureList = result.getInAppSignature();
                            // Purchase data and signatures are paired by index, so entry i of one
                            // list belongs with entry i of the other.
                            for (int i = 0; i < purchaseDataList.size(); i++) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);
                                deliverProduct(purchaseData, signature);
                            }
                        }
                        if (!TextUtils.isEmpty(result.getContinuationToken())) {
                            // 继续查询消耗型商品信息
                            queryPurchases(result.getContinuationToken());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                        ExceptionHandle.handle(_context, e);
                    }
                });
    }

    /**
     * Parses the purchase JSON and skips any purchase whose state is not 0. Otherwise it posts the
     * token, product and account flag to m_callBackUrl on a new thread, and the reply's result
     * field decides the IAPNotification.
     */
    private void deliverProduct(String inAppPurchaseData, String inAppSignature) {
        String purchaseToken = "";
        String productId = "";
        int accountFlag = 0;
        try {
            // If parsing throws, purchaseToken and productId stay empty and accountFlag stays 0,
            // and the server request below is still sent with those values.
            InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
            // 检查用户购买状态
            if (purchaseData.getPurchaseState() != 0) {
                return;
            }

            // 获取购买token
            purchaseToken = purchaseData.getPurchaseToken();
            productId = purchaseData.getProductId();
            accountFlag = purchaseData.getAccountFlag();
            purchaseData.getDeveloperPayload();
        } catch (JSONException e) {
            Log.e(TAG, "delivery:" + e.getMessage());
        }
        // Copied into final locals because the anonymous Runnable can only capture effectively
        // final variables.
        final String finalPurchaseToken = purchaseToken;
        final String finalProductId = productId;
        final int finalAccountFlag = accountFlag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> m_kvs = new HashMap<String, String>();
                m_kvs.put("appId", m_appid);
                m_kvs.put("purchaseToken", finalPurchaseToken);
                m_kvs.put("productId", finalProductId);
                m_kvs.put("accountFlag", finalAccountFlag + "");
                m_kvs.put("cpid", m_cpid);
                m_kvs.put("HWIap","true");
                // Unlike loginVerify, the parameters go in the last argument rather than onto the
                // URL, and no sign field is added.
                String params = postParamBuilder(m_kvs);
                try {
                    Log.d("m_loginVerifyURL", params);
                    String jsonData = HttpUtil.getUrl(m_callBackUrl, 60, true, params);
                    Log.d("m_loginVerifyURL", m_callBackUrl);
                    Log.d("sdk.java m_callBackUrl,jsonData", jsonData);
                    JSONObject jObject = new JSONObject(jsonData);
                    int result = jObject.getInt("result");
                    // 服务器发货验证通过
                    if (result == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "true");
                        bundle.putString("orderId", orderId);
                        bundle.putString("productName", productName);
                        sendMessage("IAPNotification", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "false");
                        bundle.putString("productName", productName);
                        sendMessage("IAPNotification", bundle);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void sendTrackEvent(String args) {
    }

    @Override
    public void setRoleData(String args) {
        // Role data and reportLogin both go through savePlayerInfo, so both need init done and a
        // known playerId.
        savePlayerInfo(args);
    }

    @Override
    public String getIsLogined() {
        return m_sdk_UID != null ? "true" : "false";
    }

    @Override
    public String getPlatform() {
        return SDKPlatforms.GAMESDK.getValue();
    }

    @Override
    public String getChargePlatform() {
        return SDKPlatforms.GAMESDK.getValue();
    }

    @Override
    public String getAccountId() {
        // Returns an empty string, not null, while no login has been verified.
        if (m_sdk_UID != null)
        {
            return m_sdk_UID;
        }
        else
        {
            return "";
        }
    }

    /**
     * Saves the role info, opens a play session, delivers any owned purchases found, and starts
     * the 15-minute heartbeat.
     */
    @Override
    public void reportLogin(String args) {
        savePlayerInfo(args);
        gameBegin();
        queryPurchases(null);
        // A new Handler is made on every call; the timer task reads the field when it fires, so it
        // posts to the newest handler.
        heartbeatHandler = new Handler(_context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                gamePlayExtra();
            }
        };
        // 定义定时器，每HEARTBEAT_TIME毫秒心跳一次
        // A later reportLogin replaces the heartbeat rather than adding one.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        // Runs first after HEARTBEAT_TIME, then every HEARTBEAT_TIME. logout does not stop it, and
        // gamePlayExtra simply returns while playerId is empty.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The message carries no data; any message makes the handler run gamePlayExtra.
                Message message = new Message();
                heartbeatHandler.sendMessage(message);
            }
        }, HEARTBEAT_TIME, HEARTBEAT_TIME);
    }

    /**
     * Maps role fields onto AppPlayerInfo: zoneId to area, roleLevel to rank, roleName to role and
     * userGang to sociaty, with playerId taken from the verified player. The arguments are parsed
     * before the playerId check, so a missing login only produces a log line.
     */
    public void savePlayerInfo(String args) {
        if (!_isInited) {
            return;
        }
        Bundle paramBundle = CommonUtil.strings2Bundle(args);
        CommonUtil.getValueWithDefaultValue(paramBundle, "roleId", "0");
        String roleName = CommonUtil.getValueWithDefaultValue(paramBundle, "roleName", "0");
        String roleLevelStr = CommonUtil.getValueWithDefaultValue(paramBundle, "roleLevel", "0");
        String serverId = CommonUtil.getValueWithDefaultValue(paramBundle, "zoneId", "0");
        CommonUtil.getValueWithDefaultValue(paramBundle, "zoneName", "0");
        String userGang = CommonUtil.getValueWithDefaultValue(paramBundle, "userGang", "");
        System.out.println("game savePlayerInfo: begin");
        if (TextUtils.isEmpty(playerId)) {
            showLog("GetCurrentPlayer first.");
            return;
        }
        PlayersClient gameService = Games.getPlayersClient(_context);
        AppPlayerInfo playerInfo = new AppPlayerInfo();
        playerInfo.area = serverId;
        playerInfo.rank = roleLevelStr;
        playerInfo.role = roleName;
        playerInfo.sociaty = userGang;
        playerInfo.playerId = playerId;
        // The save is asynchronous; success and failure are only logged, and the host gets no
        // notification.
        Task<Void> task = gameService.savePlayerInfo(playerInfo);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Operation succeeded.
                showLog("save player info successfully ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    showLog(result);
                }
            }
        });
    }
}
