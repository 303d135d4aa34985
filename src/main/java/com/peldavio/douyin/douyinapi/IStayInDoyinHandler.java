/*
 * Callback that StayInDouyinReceiver invokes with GLErrors.GL_ERROR_SUCCESS and a message.
 */
package com.peldavio.douyin.douyinapi;

// 分享或发送后停留在抖音时的回调
public interface IStayInDoyinHandler {

    void onReceiverResult(int resultCode, String msg);
}
