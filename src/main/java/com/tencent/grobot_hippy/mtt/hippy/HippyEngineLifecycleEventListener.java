package com.tencent.grobot_hippy.mtt.hippy;

/**
 * 跟随Engine生命周期的监听接口
 */
public interface HippyEngineLifecycleEventListener {

    /**
     * Engine恢复时回调
     */
    void onEngineResume();

    /**
     * Engine暂停时回调
     */
    void onEnginePause();

}
