package com.tencent.grobot.api;

/**
 * Implemented by the class GRobot loads by name, com.tencent.grobot.GRobotImpl. GRobot forwards
 * its public calls here.
 */
public interface IGRobot {
    /**
     * @param url 需要加载的url
     */
     void showNativeView(String url);

    /**
     * @param language 语言
     * @param url      url地址
     */
     void showNativeView(int language, String url);

    /**
     * @param eventType 事件类型
     * @param result    Result
     */
     void onGlobalCallback(int eventType, String result);

    /**
     * 初始化
     */
     void init(String language);

    /**
     * 关闭格尔悬浮窗与原生的窗口
     */
     void closeNativeView();

    /**
     * 关闭格尔在WebView中打开的窗口
     */
     void closeGCloudView();

    /**
     * 处理语音转文字的回调
     *
     * @param utterance 文本内容
     * @param code      返回值
     */
     void OnSpeechToText(String utterance, int code);

    /**
     * 检查是否可见
     *
     * @return 是否可见
     */
     boolean isShowing();

    /**
     * 加载一个so文件
     *
     * @param name      so名字
     * @param noRepLoad 加载类型
     */
    long loadSo(String name, int noRepLoad);

    /**
     * priority takes android.util.Log levels such as Log.INFO and Log.ERROR.
     */
    void printLog(int priority, String tag, String msg);

    /**
     * 初始化ffi
     */
    void initFFI();

    void prefetchLogConfig(String jsonConfig);
}
