package com.peldavio.douyin.douyinapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.peldavio.core.GLErrors;

/**
 * Passes Douyin's stay-in-app broadcasts to the handler in mDouyinReceiverMessagesQueue under the
 * action's callback number: share stays go to DOUYIN_RECEIVER_SHARE_CALLBACK and send stays to
 * DOUYIN_RECEIVER_SEND_CALLBACK. Any other action is ignored.
 */
public class StayInDouyinReceiver extends BroadcastReceiver {
    private static final String DOUYIN_RECEIVER_SHARE_ACTION = "com.aweme.opensdk.action.stay.in.dy"; // 抖音分享后停留的广播
    private static final String DOUYIN_RECEIVER_IM_ACTION = "com.aweme.opensdk.action.stay.in.dy.im"; // 抖音发送后停留的广播

    public static final int DOUYIN_RECEIVER_SHARE_CALLBACK = 0x01; // 分享回调编号
    public static final int DOUYIN_RECEIVER_SEND_CALLBACK = 0x02; // 发送回调编号
    public static SparseArray<IStayInDoyinHandler> mDouyinReceiverMessagesQueue = new SparseArray<>(); // 抖音接收器适配队列


    @Override
    public void onReceive(Context context, Intent intent) {
        // Loop over a copy so a handler can unregister during its callback without shifting the
        // indexes.
        SparseArray<IStayInDoyinHandler> tmpReceiverMessageQueue = mDouyinReceiverMessagesQueue.clone();
        for (int i = 0; i < tmpReceiverMessageQueue.size(); i++ ) {
            IStayInDoyinHandler iStayInDoyinHandler = tmpReceiverMessageQueue.valueAt(i);
            if (iStayInDoyinHandler != null && intent != null) {
                int key = tmpReceiverMessageQueue.keyAt(i);
                if (DOUYIN_RECEIVER_SHARE_ACTION.equals(intent.getAction()) && key == DOUYIN_RECEIVER_SHARE_CALLBACK) {
                    // Both actions report code 0; each reaches only the handler of its own kind.
                    iStayInDoyinHandler.onReceiverResult(GLErrors.GL_ERROR_SUCCESS, "share success and stay in douyin");
                } else if (DOUYIN_RECEIVER_IM_ACTION.equals(intent.getAction()) && key == DOUYIN_RECEIVER_SEND_CALLBACK) {
                    iStayInDoyinHandler.onReceiverResult(GLErrors.GL_ERROR_SUCCESS, "send success and stay in douyin");
                }
            }
        }
    }
}
