package com.peldavio.core.interfaces.send;

/**
 * send returns void, so neither completion nor failure can reach the caller through the call
 * itself.
 */
public interface SendInterface {
    /**
     * 应用传递数据信息异步发送
     * @param channel  发送渠道
     * @param type  消息类型
     * @param title 标题
     * @param content 消息内容
     * @param imagePath 多媒体资源路径
     * @param url  目标路径
     * @param extra  返回数据
     * @param extraInfo 附加信息
     */
    void send(int channel, String type, String title, String content, String imagePath, String url, String extra, String extraInfo);

}
