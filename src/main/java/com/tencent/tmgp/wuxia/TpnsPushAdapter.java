/*
 * Bridges the game's Unity side to the XG/TPNS push SDK: each public static method performs one
 * push operation with the shared static context and reports the outcome back to Unity through
 * SendUnityMessage. Register, bind account and delete account report from inside their SDK
 * callbacks, while unregister, tag changes and local notifications report right after the SDK call
 * returns. SetContext must be called before any operation, since every SDK call uses mContext.
 * Each report carries one of the numeric method IDs below, so the receiver can tell which
 * operation it answers.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TpnsPushAdapter {
	public static final String TAG = "TpnsPushAdapter";
	private static Context mContext = null;
    private static Activity mActivity = null;

	/**
	 * Method IDs sent both as the payload prefix and as the methodNameID field of each report to
	 * Unity.
	 */
	private static final int MSDK_PUSH_REGISTER_PUSH = 511;         // 注册推送
	private static final int MSDK_PUSH_UNREGISTER_PUSH = 512;       // 取消注册推送
	private static final int MSDK_PUSH_SET_TAG = 513;               // 设置标签
	private static final int MSDK_PUSH_DELETE_TAG = 514;            // 删除标签
	private static final int MSDK_PUSH_ADD_LOCAL_NOTIFICATION = 515;    // 添加本地推送
	private static final int MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION = 516;  // 清除所有本地推送
	private static final int MSDK_PUSH_NOTIFICAITON_CALLBACK = 517;     // 推送通知回调
	private static final int MSDK_PUSH_NOTIFICATION_SHOW = 518;     //推送显示通知回调
	private static final int MSDK_PUSH_NOTIFICATION_CLICK = 519;    //推送消息点击回调
	private static final int MSDK_PUSH_SET_ACCOUNT = 520;               // 设置帐号
	private static final int MSDK_PUSH_DELETE_ACCOUNT = 521;        // 删除帐号

	/**
	 * Target GameObject and method name passed to UnityPlayer.UnitySendMessage.
	 */
	private static final String UNITY_GAMEOBJECT = "MSDKMessageCenter";
	private static final String UNITY_FUNCTION_NAME = "OnMSDKMessage";

	public static void SetContext(Context context) {
		mContext = context;
	}

    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }

	// 注册推送
	public static void RegisterPushAdapter(final String account)
	{
		// SDK debug mode is switched on every time this method runs, before registering; the
		// registration result arrives asynchronously in one of the two callbacks below.
		XGPushConfig.enableDebug(mContext, true);
		XGPushManager.registerPush(mContext, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				// The account is bound only after registration succeeds, and this bind sends its
				// own MSDK_PUSH_SET_ACCOUNT report from its callbacks, separately from the
				// register report sent below.
				XGPushManager.bindAccount(mContext, account, new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int arg1) {
						try {
							JSONObject json_data = new JSONObject();
							json_data.put("token", data.toString());
							Log.w(TAG, "bind account success.token:" + data);
							SendUnityMessage(MSDK_PUSH_SET_ACCOUNT, arg1, "", json_data.toString());
						} catch (Exception e) {
							Log.w(TAG, "bind account send unity message failed:" + e.getMessage());
						}
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						try {
							JSONObject json_data = new JSONObject();
							json_data.put("token", data.toString());
							Log.w(TAG, "bind account fail. token:" + data + ", errCode:" + errCode
									+ ",msg:" + msg);
							SendUnityMessage(MSDK_PUSH_SET_ACCOUNT, errCode, msg, json_data.toString());
						} catch (Exception e) {
							Log.w(TAG, "bind account send unity message failed:" + e.getMessage());
						}
					}
				});

				try {
					// 拼json串
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "register push success:" + data);
					// The SDK's flag is passed through as retCode, and the token is wrapped as
					// {"token": ...} in extraJson.
					SendUnityMessage(MSDK_PUSH_REGISTER_PUSH,flag, "", json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "register send unity message failed:" + e.getMessage());
				}

			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				// On failure the SDK error code and message become retCode and retMsg, so Unity
				// receives the reason.
				try {
					// 拼json串
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "+++ register push fail. token:" + data + ", errCode:" + errCode
							+ ",msg:" + msg);
					SendUnityMessage(MSDK_PUSH_REGISTER_PUSH, errCode, msg, json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "register send unity message failed:" + e.getMessage());
				}
			}
		});
	}

	// 取消注册推送
	public static void UnregisterPushAdapter() {
		// Success (retCode 0) is reported immediately after the call, without waiting for or
		// checking the SDK's result.
		XGPushManager.unregisterPush(mContext);
		SendUnityMessage(MSDK_PUSH_UNREGISTER_PUSH,0, "", "");
	}

	// 设置账号
	public static void SetAccountAdapter(String account) {
		// Reports success and failure the same way as the bind inside RegisterPushAdapter, but can
		// be called without registering again first.
		XGPushManager.bindAccount(mContext, account, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int arg1) {
				try {
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "bind account success.token:" + data);
					SendUnityMessage(MSDK_PUSH_SET_ACCOUNT, arg1, "", json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "bind account send unity message failed:" + e.getMessage());
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				try {
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "bind account fail. token:" + data + ", errCode:" + errCode
							+ ",msg:" + msg);
					SendUnityMessage(MSDK_PUSH_SET_ACCOUNT, errCode, msg, json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "bind account send unity message failed:" + e.getMessage());
				}
			}
		});
	}

	// 删除帐号
	public static void DeleteAccountAdapter(String account) {
		// Mirrors SetAccountAdapter, but unbinds the account and reports under
		// MSDK_PUSH_DELETE_ACCOUNT.
		XGPushManager.delAccount(mContext, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int arg1) {
				try {
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "del account success.token:" + data);
					SendUnityMessage(MSDK_PUSH_DELETE_ACCOUNT, arg1, "", json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "del account send unity message failed:" + e.getMessage());
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				try {
					JSONObject json_data = new JSONObject();
					json_data.put("token", data.toString());
					Log.w(TAG, "del account fail. token:" + data + ", errCode:" + errCode
							+ ",msg:" + msg);
					SendUnityMessage(MSDK_PUSH_DELETE_ACCOUNT, errCode, msg, json_data.toString());
				} catch (Exception e) {
					Log.w(TAG, "del account send unity message failed:" + e.getMessage());
				}
			}
		});
	}

	// 设置标签
	public static void SetTagAdapter(String tag) {
		// As with unregistering, retCode 0 is sent unconditionally right after the call.
		XGPushManager.setTag(mContext, tag);
		SendUnityMessage(MSDK_PUSH_SET_TAG, 0, "", "");
	}


	// 删除标签
	public static void DeleteTagAdapter(String tag) {
		XGPushManager.deleteTag(mContext, tag);
		SendUnityMessage(MSDK_PUSH_DELETE_TAG, 0, "", "");
	}

	// 添加本地推送
	public static void AddLocalNotificationAdapter(String jsonString) {
		try {	
			// Every field below is read with getInt, getString or getLong, so every key is
			// required: a missing key or an unconvertible value throws JSONException, jumps to the
			// catch, reports retCode -1 and adds no notification.
			JSONObject json_params = new JSONObject(jsonString);
			XGLocalMessage localMessage = new XGLocalMessage();
			// 准备系统通知
			localMessage.setType(json_params.getInt("type"));
			localMessage.setTitle(json_params.getString("title"));
			localMessage.setContent(json_params.getString("content"));
			// date, hour and min are handed to the SDK as strings unchanged; no format check is
			// done here.
			localMessage.setDate(json_params.getString("date"));	//设置定时时间
			localMessage.setHour(json_params.getString("hour"));
			localMessage.setMin(json_params.getString("min"));
			localMessage.setBuilderId(json_params.getLong("builderID")); // 设置样式id
			localMessage.setAction_type(json_params.getInt("actionType")); // 设置点击动作
			localMessage.setActivity(json_params.getString("activity")); // 设置通知点击后响应的activity
			localMessage.setUrl(json_params.getString("packageDownloadUrl"));
			localMessage.setIntent(json_params.getString("intent"));// 设置通知点击后intent
			localMessage.setStyle_id(json_params.getInt("styleID"));
			localMessage.setRing_raw(json_params.getString("ringRaw"));

			// customContent is itself JSON text held as a string value; an empty string skips
			// custom content, and text that is not a JSON object fails the parse below with
			// JSONException.
			if(!json_params.getString("customContent").isEmpty())
			{
				HashMap<String, Object> customContentMap = new HashMap<String, Object>();
				JSONObject json_custom = new JSONObject(json_params.getString("customContent"));// json 字符串
				for (Iterator<String> iterator = json_custom.keys(); iterator.hasNext();) {
					String key = iterator.next();
					Object obj = json_custom.get(key);
					// Every value is kept as parsed. For {"a":{"x":1},"b":2}, "a" is passed on as
					// a JSON object and "b" as a number.
					customContentMap.put(key, obj);
				}
				localMessage.setCustomContent(customContentMap);
			}

			// Success is reported once the notification has been handed to the SDK.
			XGPushManager.addLocalNotification(mContext, localMessage);
			SendUnityMessage(MSDK_PUSH_ADD_LOCAL_NOTIFICATION, 0, "", "");
		} catch (JSONException e) {
			Log.w(TAG, "add local notification fail. msg:" + e.getMessage());
			SendUnityMessage(MSDK_PUSH_ADD_LOCAL_NOTIFICATION, -1, e.getMessage(), "");
		}
	}

	// 清除所有本地推送
	public static void ClearLocalNotificationsAdapter() {
		// Removes scheduled local notifications, then cancels the ones already shown, and reports
		// retCode 0.
		XGPushManager.clearLocalNotifications(mContext);
		XGPushManager.cancelAllNotifaction(mContext);
		SendUnityMessage(MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION, 0, "", "");
	}

	// 发送tpns回调给unity
	private static void SendUnityMessage(int methodNameId, int retCode, String retMsg, String jsonparams) {
		
		// Builds the report; for SetTagAdapter it is retCode 0, retMsg "", thirdCode 0, thirdMsg
		// "", extraJson "". extraJson is put as a string, so a token object arrives as escaped
		// JSON text inside the outer object.
		try {
			JSONObject json_data = new JSONObject();
			json_data.put("methodNameID", methodNameId);
			json_data.put("retCode", retCode);
			json_data.put("retMsg", retMsg);
			json_data.put("thirdCode", 0);
			json_data.put("thirdMsg", "");
			json_data.put("extraJson", jsonparams);

			// The payload is the method ID, the separator @&@, then the JSON, as in 513@&@{...};
			// it is converted to bytes with the platform default charset and Base64-encoded with
			// DEFAULT flags, which break long output into lines.
			String req_data = methodNameId + "@&@" + json_data.toString();
			byte[] retdata = req_data.getBytes();
			String encode_data = Base64.encodeToString(retdata,Base64.DEFAULT);

			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT, UNITY_FUNCTION_NAME, encode_data);
		} catch (Exception e) {
			// Any failure while building or sending is only logged; callers get no error.
			Log.w(TAG, "send unity message fail. error:" + e.getMessage());
		}
	}
}
