package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the short-video open SDK's API, over Android. The target app is the full or the
 * lite package, looked up through the package manager. A request is an intent to that package
 * (ACTION_SHARE, with CATEGORY_PUBLISH for the publish page, or ACTION_SHARE_TO_CONTACTS) that
 * carries the client key, the request's fields as a bundle and this app's entry activity
 * (<package>.douyinapi.DouYinEntryActivity). The target app answers by starting that entry with
 * the request's action, an error code and a message; handleIntent turns them into a response.
 * What the target app takes is what its activities resolve: isSupportApi(type, api) asks for the
 * action of the type (3 contacts, others publish) with the category API_<api>.
 */
class DouYinOpenApiImpl implements DouYinOpenApi {
    private static final String[] TARGET_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    private static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    private static final String ACTION_SHARE_TO_CONTACTS = "com.bytedance.sdk.open.action.SHARE_TO_CONTACTS";
    private static final String CATEGORY_PUBLISH = "com.bytedance.sdk.open.category.PUBLISH";
    private static final String CATEGORY_API = "com.bytedance.sdk.open.category.API_";
    private static final String EXTRA_ACTION = "opensdk.action";
    private static final String EXTRA_ERROR_CODE = "opensdk.error_code";
    private static final String EXTRA_ERROR_MSG = "opensdk.error_msg";

    private final Activity activity;
    private final String clientKey;

    DouYinOpenApiImpl(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        String action = extras == null ? null : extras.getString(EXTRA_ACTION);
        BaseResp resp = ACTION_SHARE.equals(action) ? new Share.Response()
                : ACTION_SHARE_TO_CONTACTS.equals(action) ? new ShareToContact.Response() : null;
        if (resp == null || !extras.containsKey(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = extras.getInt(EXTRA_ERROR_CODE);
        resp.errorMsg = extras.getString(EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean isAppInstalled() {
        return targetPackage() != null;
    }

    // content URIs granted to the target app can be read by it on every release the app runs on
    @Override
    public boolean isShareSupportFileProvider() {
        return isAppInstalled();
    }

    @Override
    public boolean isAppSupportShareToContacts() {
        return resolves(new Intent(ACTION_SHARE_TO_CONTACTS));
    }

    @Override
    public boolean isAppSupportShareToPublish() {
        return resolves(new Intent(ACTION_SHARE).addCategory(CATEGORY_PUBLISH));
    }

    @Override
    public boolean isSupportApi(int type, int api) {
        return resolves(new Intent(type == 3 ? ACTION_SHARE_TO_CONTACTS : ACTION_SHARE).addCategory(CATEGORY_API + api));
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request) {
        return (request.htmlObject != null || request.mMediaContent != null)
                && send(new Intent(ACTION_SHARE_TO_CONTACTS), request);
    }

    @Override
    public boolean share(Share.Request request) {
        Intent intent = new Intent(ACTION_SHARE);
        if (request.shareToPublish) {
            intent.addCategory(CATEGORY_PUBLISH);
        }
        return request.mMediaContent != null && send(intent, request);
    }

    private boolean send(Intent intent, BaseReq request) {
        String target = targetPackage();
        if (target == null) {
            return false;
        }
        intent.setPackage(target).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("opensdk.client_key", clientKey)
                .putExtra("opensdk.caller_entry", activity.getPackageName() + ".douyinapi.DouYinEntryActivity")
                .putExtra("opensdk.request", toBundle(request));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private boolean resolves(Intent intent) {
        String target = targetPackage();
        return target != null && !activity.getPackageManager().queryIntentActivities(intent.setPackage(target), 0).isEmpty();
    }

    private String targetPackage() {
        for (String name : TARGET_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    // The object's fields by name: nested objects as bundles (with their "class"), lists of them as bundle lists.
    @SuppressWarnings("unchecked")
    private static Bundle toBundle(Object o) {
        Bundle b = new Bundle();
        b.putString("class", o.getClass().getSimpleName());
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object v = null;
                try {
                    f.setAccessible(true);
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                        v = f.get(o);
                    }
                } catch (IllegalAccessException e) {
                    // left out
                }
                String key = f.getName();
                if (v == null) {
                    continue;
                } else if (v instanceof Bundle) {
                    b.putBundle(key, (Bundle) v);
                } else if (v instanceof String) {
                    b.putString(key, (String) v);
                } else if (v instanceof Boolean) {
                    b.putBoolean(key, (Boolean) v);
                } else if (v instanceof Integer) {
                    b.putInt(key, (Integer) v);
                } else if (v instanceof Float) {
                    b.putFloat(key, (Float) v);
                } else if (v instanceof List && (((List<?>) v).isEmpty() || ((List<?>) v).get(0) instanceof String)) {
                    b.putStringArrayList(key, new ArrayList<>((List<String>) v));
                } else if (v instanceof List) {
                    ArrayList<Bundle> items = new ArrayList<>();
                    for (Object item : (List<?>) v) {
                        items.add(toBundle(item));
                    }
                    b.putParcelableArrayList(key, items);
                } else {
                    b.putBundle(key, toBundle(v));
                }
            }
        }
        return b;
    }
}
