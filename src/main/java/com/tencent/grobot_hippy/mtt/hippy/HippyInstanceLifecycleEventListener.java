package com.tencent.grobot_hippy.mtt.hippy;

/**
 * 跟随Instance生命周期的监听接口
 */
public interface HippyInstanceLifecycleEventListener {

    /**
     * Instance加载完时回调
     */
    void onInstanceLoad(int rootViewId);

    /**
     * Instance恢复时回调
     */
    void onInstanceResume();

    /**
     * Instance暂停时回调
     */
    void onInstancePause();

    /**
     * Instance销毁时回调
     */
    void onInstanceDestroy(int rootViewId);

}
