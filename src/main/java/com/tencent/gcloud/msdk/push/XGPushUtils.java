/*
 * Clears every notification the app is currently showing; the push receiver calls it after a
 * notification click.
 */
package com.tencent.gcloud.msdk.push;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class XGPushUtils {

	/**
	 * Any exception, such as from a null context, is caught and only logged, so callers need no
	 * error handling.
	 */
	public static void cancelAllNotifaction(Context ctx){
		try{
			MSDKLog.d("XGPushUtilscancelAllNotifaction invoked");
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			//关闭所有的通知
			notificationManager.cancelAll();
		}catch (Exception e){
			MSDKLog.d("cancelAllNotifaction error : " + e.getMessage());
		}

	}
	
	
}
