package com.peldavio.core.interfaces.share;

/**
 * share returns void, so neither completion nor failure can reach the caller through the call
 * itself.
 */
public interface ShareInterface {
    /**
     * 应用传递数据信息异步分享
     * @param channel  分享渠道
     * @param type  分享类型
     * @param title 标题
     * @param content 分享内容
     * @param imagePath 多媒体资源路径
     * @param url  目标路径
     * @param extra  返回数据
     * @param extraInfo 附加信息
     */
    void share(int channel, String type, String title, String content, String imagePath, String url, String extra, String extraInfo);

}
