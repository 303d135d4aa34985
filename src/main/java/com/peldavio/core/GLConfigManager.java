/*
 * Fetches per-channel module switch settings from a server and answers whether a named module is
 * enabled. init reads a comma-separated channel list from app metadata, resolves each channel to
 * an app id and its switcher URL, and sends one request per channel. Each successful response body
 * is stored as raw text in a shared map keyed by app id. getModuleSwitcher later parses that text
 * as a JSON array and decides for one module. Responses arrive through callbacks, so lookups made
 * before any has been stored get the default true.
 */
package com.peldavio.core;

import android.content.Context;

import com.peldavio.network.GLNetworkTools;
import com.peldavio.network.HttpUtils;
import com.peldavio.network.INetworkCallback;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GLConfigManager {

    /**
     * Raw response text per app id, written from request callbacks and read by getModuleSwitcher.
     */
    private static final ConcurrentMap<String, String> mSwitcherMap = new ConcurrentHashMap<>();

    public static void init(final Context context) {
        initConfigFromServer(context);
    }

    // 从远端服务器拉取配置
    private static void initConfigFromServer(final Context context) {
        String channels = GLTools.Meta.readFromAppLN(context, "PeldaVio.Channels", "");
        if (GLTools.isNonEmpty(channels)) {
            // For example, "a,b" yields two requests, one per channel; entries are not trimmed, so
            // "a, b" passes " b" with its leading space.
            String[] channelIds = channels.split(",");
            for (int i = 0; i < channelIds.length; i++) {
                // These are final so the anonymous callback can capture them for storing and
                // logging.
                final String channelAppId = GLTools.getAppIdForChannel(context, channelIds[i]);
                final String url = GLNetworkTools.getSwitcherUrl(context, channelAppId);
                GLNetworkTools.request(url, 10 * 1000, new INetworkCallback() {
                    @Override
                    public void onResopnse(HttpUtils.Response response) {
                        if (HttpUtils.Response.HTTP_OK == response.status) {
                            GLConfigManager.putModuleSwitcher(channelAppId, response.content);
                        } else {
                            GLLog.e("request failed with url: " + url + " status: " + response.status + ", ignoring...");
                        }
                    }
                });
            }
        }
    }

    public static void putModuleSwitcher(String appId, String content) {
        // The first stored content for an app id wins; a later response for the same id, as from
        // calling init again or two channels with one app id, is dropped.
        mSwitcherMap.putIfAbsent(appId, content);
    }

    public static boolean getModuleSwitcher(String appId, String moduleName) {
        boolean result = true;
        // This checks the whole map, not this app id, so once any config has arrived, an app id
        // with no content falls through to the default true at the end.
        if (mSwitcherMap.isEmpty()) { // 配置数据尚未拉回来
            GLLog.d("no config found, return default");
            return result;
        }
        String content = mSwitcherMap.get(appId);
        if (GLTools.isNonEmpty(content)) {
            List<Map<String, Object>> configList = GLTools.parseJsonArray(content);
            // For example, entries [{module "ad", enabled true, in range}, {module "ad", enabled
            // false}] give false for "ad", while a module with no entry keeps true.
            for (Map<String, Object> map : configList) {
                String module = (String) map.get("module");
                if (GLTools.isNonEmpty(module) && module.equals(moduleName)) {
                    boolean enabled = (Boolean) map.get("enabled");
                    boolean inTimeRange = GLTools.checkTimeRange((String) map.get("start"), (String) map.get("end"));
                    // the last matching entry decides
                    result = enabled && inTimeRange;
                }
            }
        }

        return result;
    }


}
