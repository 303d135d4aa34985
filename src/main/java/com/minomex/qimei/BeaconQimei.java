/*
 * Builds and configures a QimeiSDK instance from a configuration map and reads the device's
 * qimei16 or qimei36 value from it, reporting outcomes through a TDMBridgeCallback. Both getters
 * call Init first, and Init returns at once after a successful init, so callers need no separate
 * setup step. Each getter first reads the Qimei object the SDK already holds and returns its value
 * if it is non-empty. Otherwise it returns null and starts an asynchronous request whose result
 * reaches only the callback. Callback codes used here are 0 for a value, 1 for an init failure and
 * 2 for an asynchronous failure.
 */
package com.minomex.qimei;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minomex.callback.TDMBridgeCallback;
import com.tencent.tdm.qimei.sdk.IAsyncQimeiListener;
import com.tencent.tdm.qimei.sdk.IQimeiSDK;
import com.tencent.tdm.qimei.sdk.Qimei;
import com.tencent.tdm.qimei.sdk.QimeiSDK;

import java.util.Map;

public class BeaconQimei  {

    /**
     * Read by key only in Init: APP_ID, QIMEI_OAID_ENABLE, APP_VERSION and TEST_MODE. A
     * wrong-typed optional key is ignored, but a wrong-typed or empty APP_ID aborts init.
     */
    private Map<String, Object> configs;
    /**
     * Null until Init gets past the APP_ID check. The getters test this field, not isInit, so they
     * also use an instance whose init call returned false.
     */
    private IQimeiSDK qimeiSDK;

    /**
     * Holds the result of qimeiSDK.init, so a failed init runs the whole configuration again on
     * the next Init call.
     */
    private boolean isInit;
    private boolean isEnableOAID;
    /**
     * Stays empty until Init reaches its last step, then holds the SDK's reported version string.
     */
    public String QimeiVersion;
    private final String QIMEIURL = "GCloud.TDM.TGEMIT_QIMEI_ADDRESS_FORMAL";
    /**
     * Returns null when the manifest meta-data has no entry under this name. When the lookup
     * throws, for example because metaData itself is null, it logs and also returns null.
     */
    private String ReadQimeiURL(Context ctx, String name) {
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);

        } catch (Exception e) {
            TDMQimei.LogError("GetMetaString exception : " + name);
            TDMQimei.LogError("Exception Track: " + e.getMessage());
        }
        return null;
    }

    public BeaconQimei(Map<String, Object> configs) {
        isInit = false;
        isEnableOAID = false;
        QimeiVersion = "";
        this.configs = configs;
    }

    /**
     * Synchronized so that concurrent getters cannot configure the SDK twice. The strategy and app
     * version are applied before qimeiSDK.init(context), and logging is switched after it.
     */
    public synchronized void Init(Context context, final TDMBridgeCallback callback) {
        if (isInit) {
            TDMQimei.LogInfo("qimei has initialzed");
            return;
        }

        // A null context reports code 1 with a null message and leaves isInit false.
        if (context == null) {
            if (callback != null) {
                callback.OnResult("TDMQimei_InitBeacon", 1, null);
            }
            TDMQimei.LogError("BeaconMiniQimei beacon init context error");
            return;
        }

        // The app id must be a non-empty String. An Integer id, for example, fails here with code
        // 1.
        Object value = configs.get("APP_ID");
        if (value instanceof String && !"".equals(value)) {
            TDMQimei.LogInfo("BeaconQimei Start init");
            qimeiSDK = QimeiSDK.getInstance(value.toString());
        } else {
            if (callback != null) {
                callback.OnResult("TDMQimei_InitBeacon", 1, "App id should not empty");
            }
            TDMQimei.LogError("beacon init error, App id should not empty");
            return;
        }

        // OAID stays disabled unless the config holds a Boolean true.
        value = configs.get("QIMEI_OAID_ENABLE");
        if (value instanceof Boolean) {
            isEnableOAID = (boolean)value;
        }

        TDMQimei.LogInfo("Set qimeisdk enable oaid  = " + isEnableOAID);

        // Android ID and MAC are always disabled, while OAID follows the config.
        qimeiSDK.getStrategy().enableAndroidId(false).enableMAC(false).enableOAID(isEnableOAID);

        // target sdk >= 29
        // android sdk >= 29
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            qimeiSDK.getStrategy().enableIMEI(false).enableIMSI(false);
        }

        value = configs.get("APP_VERSION");
        if (value instanceof String) {
            TDMQimei.LogInfo("AppVersion:" + value.toString());
            qimeiSDK.setAppVersion(value.toString());
        }

        isInit = qimeiSDK.init(context);

        // SDK logging is switched only when TEST_MODE is a Boolean.
        value = configs.get("TEST_MODE");
        if (value instanceof Boolean) {
            boolean isDebug = (boolean) value;
            qimeiSDK.setLogAble(isDebug);
        }
        String sdkVersion = qimeiSDK.getSdkVersion();
        TDMQimei.LogInfo(String.format("Qimei SDK Version : %s", sdkVersion));
        QimeiVersion = sdkVersion;
    }

    /**
     * Returns the value only when the locally held qimei16 is non-empty, and then also sends it to
     * the callback with code 0. Otherwise it returns null, so callers must treat null as pending
     * or failed and wait for the callback.
     */
    public String getQimei(Context context, final TDMBridgeCallback callback) {
        TDMQimei.LogInfo("BeaconMiniQimei start get qimei");
        Init(context, callback);

        // The instance is null only when Init never passed the APP_ID check, and Init has already
        // reported that failure with code 1.
        if (qimeiSDK == null) {
            TDMQimei.LogError("BeaconMiniQimei get QimeiSDK instance fail");
            return null;
        }

        //强制从本地获取qimei
        Qimei qimei = qimeiSDK.getQimei();
        if (qimei != null) {
            String value = qimei.getQimei16();
            if (value != null && value.length() > 0) {
                if (callback != null) {
                    callback.OnResult("TDMQimei_GetQimei", 0, value);
                }
                return value;
            }
        }
        //本地获取失败，再尝试异步获取
        qimeiSDK.getQimei(new IAsyncQimeiListener() {
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                TDMQimei.LogInfo("BeaconMiniQimei success to get qimei");
                // Without a callback the asynchronous result has nowhere to go and is dropped.
                if (callback == null) {
                    TDMQimei.LogError("BeaconMiniQimei no callback, give up this result");
                    return;
                }
                if (qimei == null) {
                    TDMQimei.LogError("BeaconMiniQimei fail to get qimei");
                    callback.OnResult("TDMQimei_GetQimei", 2, "fail to get qimei");
                    return;
                }
                String value = qimei.getQimei16();
                // A Qimei object with an empty value is still reported as code 2, with a
                // permission hint.
                if (value != null && !value.isEmpty()) {
                    callback.OnResult("TDMQimei_GetQimei", 0, value);
                } else {
                    TDMQimei.LogError("BeaconMiniQimei success to get qimei, but no value");
                    callback.OnResult("TDMQimei_GetQimei", 2, "may be no permission");
                }
            }
        });

        // Null here means the result, if any, arrives later through the callback.
        return null;
    }

    /**
     * Follows the same flow as getQimei but reads the qimei36 value and reports under
     * TDMQimei_GetQimei36. It issues the same listener request on qimeiSDK.getQimei.
     */
    public String getQimei36(Context context, final TDMBridgeCallback callback) {
        TDMQimei.LogInfo("BeaconMiniQimei start get qimei36");
        Init(context, callback);

        if (qimeiSDK == null) {
            TDMQimei.LogError("BeaconMiniQimei get QimeiSDK instance fail");
            return null;
        }

        //强制从本地获取qimei
        Qimei qimei =  qimeiSDK.getQimei();
        if (qimei != null) {
            String value = qimei.getQimei36();
            if (value != null && !value.isEmpty()) {
                if (callback != null) {
                    callback.OnResult("TDMQimei_GetQimei36", 0, value);
                }
                return value;
            }
        }
        //本地获取失败，再尝试异步获取
        qimeiSDK.getQimei(new IAsyncQimeiListener() {
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                TDMQimei.LogInfo("BeaconMiniQimei success to get qimei36");
                if (callback == null) {
                    TDMQimei.LogError("no callback, give up this result");
                    return;
                }
                if (qimei == null) {
                    TDMQimei.LogError("BeaconMiniQimei fail to get qimei36");
                    callback.OnResult("TDMQimei_GetQimei36", 2, "fail to get qimei36");
                    return;
                }
                String value = qimei.getQimei36();
                if (value != null && !value.isEmpty()) {
                    callback.OnResult("TDMQimei_GetQimei36", 0, value);
                } else {
                    TDMQimei.LogError("BeaconMiniQimei success to get qimei36, but no value");
                    callback.OnResult("TDMQimei_GetQimei36", 2, "may be no permission");
                }
            }
        });

        return null;
    }
}
