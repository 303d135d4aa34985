/*
 * Acts as the entry activity that the WeChat SDK sends requests and responses to, then relaunches
 * the game's main activity with wakeup extras and finishes itself. onCreate and onNewIntent first
 * pass the intent to handleGameStickIntent, which can divert it to a companion package. Otherwise
 * they hand it to IWXAPI.handleIntent, which calls back onReq or onResp. Those callbacks copy the
 * current intent, strip stale wakeup keys, add platform, openid and result code, and pass it to
 * goBackToMainActivity. A static listener, when set, also receives every request and response, and
 * its absence changes how SendAuth responses are handled.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
    private static final String CUSTOM_MAIN_ACTIVITY = "MSDK_GAME_ACTIVITY_CLASS_NAME";
    private static final String INI_VAL_ENABLE = "1";
    private static int MSDK_ERRORCODE_SUCCESS = 0;
    private static int MSDK_ERRORCODE_UNKNOWN = -1;
    private static final String MSDK_WECHAT_CHANNEL = "WeChat";
    private static final String MSDK_WECHAT_IGNORE_EMPTY_CHANNEL_OPENID = "WECHAT_IGNORE_EMPTY_CHANNEL_OPENID";
    public static final String MSDK_WAKEUP_OPENID = "openid";
    public static final String MSDK_WAKEUP_PLATFORM = "platform";

    /**
     * Static, so it outlives this activity instance and is set through setListener; while it is
     * null, a SendAuth response becomes a wakeup of the main activity instead of being passed to a
     * listener.
     */
    private static WeChatListener listener;
    /**
     * Holds the last SendAuth code as JSON, for example code "x1" becomes {"code":"x1"}; it is
     * written only in onResp and is readable as a public static field.
     */
    public static String pluginDataCache = "";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WeChatAgentActivity", "onCreate");
        // A matching companion transaction starts that package, finishes this activity and returns
        // true, so no WeChat API is created for that intent.
        if (handleGameStickIntent(getIntent())) {
            return;
        }
        String appId = ConfigManager.getInstance(this).readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION, WeChatConst.MSDK_WECHAT_APP_ID);
        api = WXAPIFactory.createWXAPI(this, appId, false);
        if (!api.registerApp(appId) && !isFinishing()) {
            Log.e("WeChatAgentActivity", "register WeChat error , current app id is " + appId);
            finish();
        }
        Intent in = getIntent();
        // handleIntent calls onReq or onResp when it recognises the intent; if it returns false,
        // the main activity is relaunched with the original extras minus the wakeup keys.
        boolean ishandled = api.handleIntent(in, this);
        Log.d("WeChatAgentActivity", "onCreate ishanled: " + ishandled);
        if (!ishandled) {
            goBackToMainActivity(this, withoutWakeupExtras(getIntent()));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WeChatAgentActivity", "onReq");
        if (listener != null){
            listener.onReqListener(baseReq);
        }
        goBackToMainActivity(this, getWakeupIntent(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WeChatAgentActivity", "onResp");
        // 19: response of launching a WeChat mini program
        if (baseResp.getType() == 19) {
            goBackToMainActivity(this, getWakeupIntent(baseResp));
        } else if (listener == null && baseResp instanceof SendAuth.Resp) {
            // Runs only when no listener is registered; the auth code goes into pluginDataCache
            // rather than onto the intent, and a null openId is stored as an empty string.
            Log.d("WeChatAgentActivity", "launch from WeChat, wake up with login info");

            Intent intent = withoutWakeupExtras(getIntent());
            intent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("code", ((SendAuth.Resp) baseResp).code);
            } catch (JSONException e) {
                Log.e("WeChatAgentActivity", e.getMessage());
            }
            pluginDataCache = jsonObj.toString();
            intent.putExtra(MSDK_WAKEUP_OPENID, baseResp.openId == null ? "" : baseResp.openId);
            goBackToMainActivity(this, intent);
        }
        // The listener is notified after any relaunch above, so for a type 19 response both the
        // relaunch and the listener call happen.
        if (listener != null) {
            listener.onRespListener(baseResp);
        }

        // The relaunch paths have already finished the activity through goBackToMainActivity, so
        // this guard only closes it when nothing was relaunched.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("WeChatAgentActivity", "onNewIntent start");
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls, including those inside both getWakeupIntent
        // overloads, would copy extras from the intent delivered to onCreate.
        setIntent(intent);

        if (handleGameStickIntent(getIntent())){
            return;
        }
        if (!api.handleIntent(intent, this)) {
            goBackToMainActivity(this, withoutWakeupExtras(intent));
        }
    }

    public static void setListener(WeChatListener wxListener) {
        listener = wxListener;
    }

    /**
     * Works on a copy so the activity's own intent keeps its extras; removing the openid, platform
     * and result keys stops values from an earlier wakeup reaching the new launch. A null intent
     * yields null, which goBackToMainActivity treats as no extras.
     */
    private Intent withoutWakeupExtras(Intent intent) {
        if (intent == null) {
            return null;
        }
        Intent copy = new Intent(intent);
        copy.removeExtra(MSDK_WAKEUP_OPENID);
        copy.removeExtra(MSDK_WAKEUP_PLATFORM);
        copy.removeExtra("THIRD_REQ_RESULT");
        return copy;
    }

    /**
     * The response path always reports success; extMsg stays empty unless the response is a
     * mini-program launch response, in which case its extMsg is copied as it is, even if null.
     */
    private Intent getWakeupIntent(com.tencent.mm.opensdk.modelbase.BaseResp wxResp) {
        Log.d("WeChatAgentActivity", "getWakeupIntent start");
        Intent wakeUpIntent = withoutWakeupExtras(getIntent());
        String extMsg = "";
        if (wxResp instanceof WXLaunchMiniProgram.Resp) {
            WXLaunchMiniProgram.Resp wxLaunchResp = (WXLaunchMiniProgram.Resp) wxResp;
            extMsg = wxLaunchResp.extMsg;
        }
        int ret = MSDK_ERRORCODE_SUCCESS;

        wakeUpIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
        wakeUpIntent.putExtra("_wxobject_message_ext", extMsg);
        wakeUpIntent.putExtra("THIRD_REQ_RESULT", ret);
        return wakeUpIntent;
    }

    /**
     * Only ShowMessageFromWX and LaunchFromWX requests supply an openId; any other request type,
     * or a null or empty id, gives result -1 with no openid or platform extra.
     */
    private Intent getWakeupIntent(BaseReq wxReq) {
        Log.d("WeChatAgentActivity", "getWakeupIntent start");
        int ret;
        Intent wakeUpIntent = withoutWakeupExtras(getIntent());
        String openId = "";
        if (wxReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) wxReq;
            openId = req.openId;
        } else if (wxReq instanceof LaunchFromWX.Req) {
            LaunchFromWX.Req req = (LaunchFromWX.Req) wxReq;
            openId = req.openId;
        }
        if (openId == null || openId.isEmpty()) {
            ret = MSDK_ERRORCODE_UNKNOWN;
        } else {
            ret = MSDK_ERRORCODE_SUCCESS;
            wakeUpIntent.putExtra(MSDK_WAKEUP_OPENID, wxReq.openId);
            wakeUpIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
        }
        try {
            // When this key reads "1", the platform extra is added even after a failed openId
            // lookup; any exception while reading the config is swallowed and leaves the intent as
            // already built.
            String iniValue = ConfigManager.getInstance(this).readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION, MSDK_WECHAT_IGNORE_EMPTY_CHANNEL_OPENID);
            if (INI_VAL_ENABLE.equals(iniValue)) {
                wakeUpIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
            }
        } catch (Exception e) {
        }

        wakeUpIntent.putExtra("THIRD_REQ_RESULT", ret);
        return wakeUpIntent;
    }

    /**
     * The target class comes from application meta-data when it is set, otherwise from the
     * package's launcher intent; if neither exists, the method logs and returns without finishing
     * this activity.
     */
    private void goBackToMainActivity(Activity act, Intent extraIntent) {
        String customActName = readFromAppLN(act, CUSTOM_MAIN_ACTIVITY, "");
        Log.d("WeChatAgentActivity", "custom main activity : " + customActName);
        Intent it;

        if (!customActName.isEmpty()) {
            it = new Intent();
            it.setClassName(act, customActName);
        } else {
            it = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
            if (it == null) {
                Log.e("WeChatAgentActivity", "getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }
        // setFlags replaces any flags the launcher intent carried, so only the new-task and
        // reset-task flags remain.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (extraIntent != null) {
            it.putExtras(extraIntent);
        }
        act.startActivity(it);
        act.finish();
    }

    /**
     * Returns defVal when there is no package manager, no meta-data bundle, or a lookup or
     * class-cast failure; both caught exceptions are only logged.
     */
    private String readFromAppLN(Context context, String key, String defVal) {
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                PackageItemInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    return info.metaData.getString(key, defVal);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WeChatAgentActivity", e.getMessage());
            } catch (ClassCastException e1) {
                Log.d("WeChatAgentActivity", e1.getMessage());
            }
        }
        return defVal;
    }

    /**
     * Returns true only after starting the companion package's action and finishing. Every other
     * outcome returns false and leads to normal WeChat handling, including a missing package,
     * which makes getPackageInfo throw.
     */
    private boolean handleGameStickIntent(Intent intent) {
        Log.d("WeChatAgentActivity", "handleGameStickIntent start");
        try {
            if (intent == null || intent.getExtras() == null) {
                Log.d("WeChatAgentActivity", "intent is null");
                return false;
            }
            String transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
            Log.d("WeChatAgentActivity", "WXEntryActivity _wxapi_baseresp_transaction:" + transaction);
            if (transaction != null && transaction.startsWith("gamestick_launch")) {
                String GAME_STICK_PKG = "com.syrotro.gamestick";
                PackageInfo info = getPackageManager().getPackageInfo(GAME_STICK_PKG, 4160);
                if (info != null && info.signatures.length > 0) {
                    String certMd5 = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.reset();
                    messageDigest.update(info.signatures[0].toByteArray());
                    byte[] digest = messageDigest.digest();
                    // Each digest byte is masked to 0-255 and written as two lowercase hex digits;
                    // for example byte 0x0A gives "a", padded to "0a", so the 16-byte MD5 becomes
                    // 32 characters.
                    for (byte b : digest) {
                        int i = b & 0xFF;
                        if (Integer.toHexString(i).length() == 1) {
                            stringBuilder.append("0").append(Integer.toHexString(i));
                        } else {
                            stringBuilder.append(Integer.toHexString(i));
                        }
                    }
                    certMd5 = stringBuilder.toString();
                    Log.d("WeChatAgentActivity", "certMd5 : " + certMd5);
                    // The comparison ignores case, so the lowercase hex built above can match the
                    // uppercase constants; a digest matching neither falls through to return
                    // false.
                    if ("7CC749CFC0FB5677E6ABA342EDBDBA5A".equalsIgnoreCase(certMd5) ||
                            "00B1208638DE0FCD3E920886D658DAF6".equalsIgnoreCase(certMd5)) {
                        Log.d("WeChatAgentActivity", "certMd5 is match");
                        Intent myintent = new Intent();
                        // The component is cleared, so the target is resolved by action and by the
                        // package set below.
                        myintent.setComponent(null);
                        myintent.setAction("com.syrotro.gamestick.wxtransactionac");
                        myintent.putExtra("AuthPackageName", getPackageName());
                        myintent.setPackage("com.syrotro.gamestick");
                        startActivityForResult(myintent, 1);
                        finish();
                        return true;
                    }

                }
            } else {
                Log.d("WeChatAgentActivity", "transaction error");
            }
            return false;
        } catch (Exception e) {
            Log.e("WeChatAgentActivity", e.getMessage());
            return false;
        }
    }

}
