/*
 * Keeps one process-wide record of the system HTTP proxy host and port and passes it to native
 * code each time it is reloaded. loadFromSystem reads the proxy, normalises it, writes it into the
 * single shared Info and calls nativeSetProxy. register installs a receiver that reruns
 * loadFromSystem on each proxy-change broadcast. get returns that same Info object, so callers see
 * its fields change in place after later loads.
 */
package com.solrenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Build;
import android.text.TextUtils;

class SystemProxy {
    /**
     * This is the only Info instance ever returned. Each load overwrites its fields rather than
     * replacing the object.
     */
    private final Info proxy = new Info();
    private static final String TAG = "SystemProxy";
    public static final class Info {
        @Override
        public String toString() {
            return "Info{" +
                "host='" + host + '\'' +
                ", port=" + port +
                '}';
        }

        public String host = "";
        public int port = 0;
    }

    /**
     * The singleton is created the first time Holder is touched, and JVM class initialisation
     * makes that creation thread-safe.
     */
    private static final class Holder {
      private static final SystemProxy INSTANCE = new SystemProxy();
    }

    public static Info get() {
        return Holder.INSTANCE.proxy;
    }

    public static Info loadFromSystem(Context context) {
        String host = "";
        int port =  0;

        // From API 23 the proxy comes from ConnectivityManager's default proxy. Older releases
        // read the http.proxyHost and http.proxyPort system properties, and a non-numeric port is
        // logged and left at 0.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ProxyInfo info = cm.getDefaultProxy();
            if (info != null) {
                host = info.getHost();
                port = info.getPort();
            }
        } else {
            host = System.getProperty("http.proxyHost");
            final String portString = System.getProperty("http.proxyPort");
            if (portString != null) {
                try {
                    port = Integer.parseInt(portString);
                } catch (NumberFormatException e) {
                    TLog.d(TAG, "loadFromSystem parse port failed." + e);
                }
            }
        }

        // An empty host or a non-positive port clears both fields, so native code sees either a
        // full proxy or no proxy at all. A non-empty host with port 0, for example, is stored as
        // host "" and port 0.
        if (TextUtils.isEmpty(host) || port <= 0) {
            Holder.INSTANCE.proxy.host = "";
            Holder.INSTANCE.proxy.port = 0;
        } else {
            Holder.INSTANCE.proxy.host = host;
            Holder.INSTANCE.proxy.port = port;
        }
        // Native code receives the shared object on every load, even when the values did not
        // change.
        Holder.INSTANCE.nativeSetProxy(Holder.INSTANCE.proxy);

        return Holder.INSTANCE.proxy;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive checks the action again rather than relying on the filter alone, and it
            // ignores null arguments.
            if (context != null && intent != null && Proxy.PROXY_CHANGE_ACTION.equals(intent.getAction())) {
                TLog.d(TAG, "proxy changed");
                loadFromSystem(context);
            }
        }
    };

    /**
     * Prefers the application context so the registration outlives shorter-lived contexts.
     * unregister resolves its context the same way, so it must be called with a context from the
     * same application.
     */
    public static void register(Context context) {
        Context appContext = context.getApplicationContext();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Proxy.PROXY_CHANGE_ACTION);
        if (appContext != null) {
            appContext.registerReceiver(Holder.INSTANCE.mReceiver, filter);
        } else {
            context.registerReceiver(Holder.INSTANCE.mReceiver, filter);
        }
    }
    public static void unregister(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            appContext.unregisterReceiver(Holder.INSTANCE.mReceiver);
        } else {
            context.unregisterReceiver(Holder.INSTANCE.mReceiver);
        }
    }

    private SystemProxy() {
    }
    private native void nativeSetProxy(Info info);
};
