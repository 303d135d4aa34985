/*
 * Activity that the Douyin client returns to after a share or send. Each incoming intent is handed
 * to the SDK's handleIntent, which calls back onReq, onResp or onErrorIntent on this instance; an
 * intent it cannot handle sends the user back to the main activity. onResp passes the response to
 * every handler in the static mDouyinMessagesQueue, whatever key it was stored under, then
 * finishes. This activity never removes entries from the queue, so registered handlers stay until
 * their owners remove them.
 */
package com.peldavio.douyin.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.peldavio.core.GLPlatform;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    /**
     * Static and set in onCreate; onNewIntent relies on that earlier assignment.
     */
    private static DouYinOpenApi douyinOpenApi; // 抖音接口
    public static SparseArray<IApiEventHandler> mDouyinMessagesQueue = new SparseArray<>(); // 抖音事件适配队列
    // 回调编号
    public static final int DOUYIN_SHARE_CALLBACK = 0x01; // 分享抖音回调编号
    public static final int DOUYIN_SEND_CALLBACK = 0x02; // 发送抖音回调编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLLog.d("onCreate start");
        super.onCreate(savedInstanceState);
        // Makes this activity the one GLPlatform reports as current; onResp and onDestroy clear it
        // again.
        GLPlatform.setActivityCur(this);
        // 获取OpenApi对象
        douyinOpenApi = DouYinOpenApiFactory.create(this);
        // 此处必须要处理意图
        if (douyinOpenApi == null || !douyinOpenApi.handleIntent(getIntent(), this)) {
            //handle intent 出错回到主Activity
            GLTools.goBackToMainActivity(this, getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GLLog.d("onNewIntent start");
        super.onNewIntent(intent);
        // Updating the stored intent keeps a later getIntent() consistent with the intent now
        // being handled.
        setIntent(intent);
        // 此处必须要处理意图
        if (!douyinOpenApi.handleIntent(intent, this)) {
            //handle intent 出错回到主Activity
            GLTools.goBackToMainActivity(this, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLLog.d("onConfigurationChanged");
    }


    @Override
    protected void onDestroy() {
        GLLog.d("onDestroy start");
        super.onDestroy();
        GLPlatform.setActivityCur(null);
    }


    @Override
    public void onReq(BaseReq req) {
    }

    // 将抖音返回结果分发给队列中的所有事件处理器
    @Override
    public void onResp(BaseResp resp) {
        GLLog.d("onResp mDouyinMessagesQueue size: " + mDouyinMessagesQueue.size());
        GLPlatform.setActivityCur(null);
        // A copy is iterated, so a handler that adds or removes entries during its callback does
        // not disturb the loop.
        SparseArray<IApiEventHandler> tmpMessageQueue = mDouyinMessagesQueue.clone();
        for (int i = 0; i < tmpMessageQueue.size(); i++ ) {
            IApiEventHandler iDoyinEventHandler = tmpMessageQueue.valueAt(i);
            if (iDoyinEventHandler != null) {
                iDoyinEventHandler.onResp(resp);
            }
        }
        // Finishing returns the user to the calling screen once every handler has seen the result.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        //错误数据
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
    }
}
