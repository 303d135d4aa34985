package com.peldavio.core.interfaces.send;

/**
 * send returns void, so neither completion nor failure can reach the caller through the call
 * itself.
 */
public interface SendInterface {
    /**
     * 应用传递数据信息异步发送
     * @param messageType  消息类型
     * @param label 标题
     * @param content 消息内容
     * @param url  目标路径
     * @param thumbPath 缩略图路径
     * @param mediaPath 图片路径
     * @param mediaPath_Other 视频路径
     * @param extInfo 附加信息
     */
    void send(int messageType, String label, String content, String url, String thumbPath, String mediaPath, String mediaPath_Other, String extInfo);

}
