package com.peldavio.core.interfaces.share;

/**
 * share returns void, so neither completion nor failure can reach the caller through the call
 * itself.
 */
public interface ShareInterface {
    /**
     * 应用传递数据信息异步分享
     * @param shareType  分享类型
     * @param title 标题
     * @param content 分享内容
     * @param url  目标路径
     * @param thumbPath 缩略图路径
     * @param mediaPath 图片路径
     * @param mediaPath_Other 视频路径
     * @param extInfo 附加信息
     */
    void share(int shareType, String title, String content, String url, String thumbPath, String mediaPath, String mediaPath_Other, String extInfo);

}
