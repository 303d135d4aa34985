/*
 * Bridges server-sent-event connections between Hippy JavaScript and SSENetImpl. connect checks
 * the options from JavaScript, turns headers and body into plain maps and asks SSENetImpl for a
 * connection id; disconnect closes a connection by that id. The constructor registers the module
 * as SSENetImpl's listener, so data and status callbacks reach JavaScript as "SSEDataReceived" and
 * "SSEStatusChanged" events through EventDispatcher. Each module owns one SSENetImpl, released in
 * destroy, and failures reject with a map holding a string code and message, 100x for connect and
 * 200x for disconnect.
 */
package com.tencent.grobot.nb.modules;

import android.text.TextUtils;

import com.tencent.grobot.nb.modules.sse.SSENetImpl;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.util.HashMap;
import java.util.Map;

@HippyNativeModule(name = SSENetModule.TAG)
public class SSENetModule extends HippyNativeModuleBase implements SSENetImpl.SSEEventListener {

    public static final String TAG = "SSENetModule";

    /**
     * Kept so the listener callbacks can reach the module manager when dispatching events.
     */
    private final HippyEngineContext hippyContext;
    private final SSENetImpl sseNetImpl;

    public SSENetModule(HippyEngineContext context) {
        super(context);
        this.hippyContext = context;
        this.sseNetImpl = new SSENetImpl();
        // The listener is set before any connect call can run, so no callback from this instance
        // is lost to a missing listener.
        this.sseNetImpl.setEventListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Closes whatever this module's SSENetImpl still holds once the module itself is torn
        // down.
        sseNetImpl.destroy();
    }

    /**
     * 创建SSE连接并建连
     */
    @HippyMethod(name = "connect")
    public void connect(HippyMap options, Promise promise) {
        // Example: options {url: "...", headers: {a: 1}} with no method give the headers {"a":
        // "1"}, the method GET and no body entry in sseOptions.
        try {
            if (options == null) {
                rejectWithError(promise, "1001", "Options cannot be null");
                return;
            }

            String url = options.getString("url");
            if (TextUtils.isEmpty(url)) {
                rejectWithError(promise, "1002", "URL is required");
                return;
            }

            // 解析headers
            Map<String, String> headers = null;
            HippyMap headersMap = options.getMap("headers");
            if (headersMap != null) {
                headers = new HashMap<>();
                // Header values are converted with toString and null values are skipped; with no
                // headers map at all, headers stays null rather than empty.
                for (String key : headersMap.keySet()) {
                    Object value = headersMap.get(key);
                    if (value != null) {
                        headers.put(key, value.toString());
                    }
                }
            }

            // 解析method
            String method = options.getString("method");
            if (TextUtils.isEmpty(method)) {
                method = "GET";
            }

            // 解析body
            Map<String, Object> bodyMap = null;
            HippyMap bodyHippyMap = options.getMap("body");
            if (bodyHippyMap != null) {
                bodyMap = new HashMap<>();
                // Body values keep their original objects without conversion; only null values are
                // skipped.
                for (String key : bodyHippyMap.keySet()) {
                    Object value = bodyHippyMap.get(key);
                    if (value != null) {
                        bodyMap.put(key, value);
                    }
                }
            }

            // 构建完整的options Map用于传递给sseNetImpl
            Map<String, Object> sseOptions = new HashMap<>();
            // The URL and headers go to SSENetImpl as separate arguments, while this map carries
            // the method, the optional body and the timeouts.
            sseOptions.put("method", method);
            if (bodyMap != null) {
                sseOptions.put("body", bodyMap);
            }

            // 添加超时配置
            if (options.get("connectTimeout") != null) {
                // Timeouts are copied as raw values without type checks, and are left for
                // SSENetImpl to interpret.
                sseOptions.put("connectTimeout", options.get("connectTimeout"));
            }
            if (options.get("readTimeout") != null) {
                sseOptions.put("readTimeout", options.get("readTimeout"));
            }

            // 调用sseNetImpl建立连接
            String connectionId = sseNetImpl.connect(url, headers, sseOptions);
            // The resolved map carries the connectionId that JavaScript must keep in order to call
            // disconnect.
            if (connectionId != null) {
                HippyMap result = new HippyMap();
                result.pushString("connectionId", connectionId);
                promise.resolve(result);
                TLog.i(TAG, "JS connect request completed: " + connectionId + " -> " + url);
            } else {
                TLog.e(TAG, "Failed to create connection for: " + url);
                rejectWithError(promise, "1003", "Failed to create connection");
            }

        } catch (Exception e) {
            TLog.e(TAG, "Connect request failed", e);
            // An exception rejects with the same code as a null connection id, with the exception
            // message appended.
            rejectWithError(promise, "1003", "Failed to create connection: " + e.getMessage());
        }
    }

    /**
     * 主动断开SSE连接
     */
    @HippyMethod(name = "disconnect")
    public void disconnect(HippyMap options, Promise promise) {
        try {
            if (options == null) {
                rejectWithError(promise, "2001", "Options cannot be null");
                return;
            }

            String connectionId = options.getString("connectionId");
            if (TextUtils.isEmpty(connectionId)) {
                rejectWithError(promise, "2002", "Connection ID is required");
                return;
            }

            // 调用sseNetImpl断开连接
            boolean success = sseNetImpl.disconnect(connectionId);

            // A false result is reported to JavaScript as an unknown connection id.
            if (success) {
                HippyMap result = new HippyMap();
                result.pushString("connectionId", connectionId);
                result.pushBoolean("success", true);
                promise.resolve(result);
                TLog.i(TAG, "JS disconnect request completed: " + connectionId);
            } else {
                TLog.e(TAG, "Disconnect failed - connection not found: " + connectionId);
                rejectWithError(promise, "2003", "Connection not found: " + connectionId);
            }

        } catch (Exception e) {
            TLog.e(TAG, "Disconnect request failed", e);
            rejectWithError(promise, "2004", "Failed to disconnect: " + e.getMessage());
        }
    }

    @Override
    public void onSSEDataReceived(Map<String, Object> data) {
        // 发送数据接收事件到JavaScript层
        HashMap<String, Object> eventData = new HashMap<>(data);
        hippyContext.getModuleManager().getJavaScriptModule(EventDispatcher.class)
                .receiveNativeEvent("SSEDataReceived", eventData);
    }

    @Override
    public void onSSEStatusChanged(Map<String, Object> data) {
        // 发送状态变化事件到JavaScript层
        HashMap<String, Object> eventData = new HashMap<>(data);
        hippyContext.getModuleManager().getJavaScriptModule(EventDispatcher.class)
                .receiveNativeEvent("SSEStatusChanged", eventData);
    }

    /**
     * 辅助方法：拒绝Promise并统一错误格式
     */
    private void rejectWithError(Promise promise, String code, String message) {
        // Codes are sent as strings, so JavaScript should compare them as text.
        HippyMap error = new HippyMap();
        error.pushString("code", code);
        error.pushString("message", message);
        promise.reject(error);
    }
}
