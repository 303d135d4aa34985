/*
 * Implements LogInterface by passing each level straight to FFI.log with the matching
 * android.util.Log priority; the static helpers decide debug output and file logging from the
 * current session's debugLog value.
 */
package com.tencent.grobot.log;

import android.util.Log;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.Debug;
import com.tencent.grobot.system.FFI;
import com.tencent.up.nb.core.utils.LogInterface;

/**
 * 日志输出实现，符合log接口
 *
 */
public class LogImpl implements LogInterface {
    /**
     * Public static flag any code can set; isDebug returns true whenever it is set, even without a
     * debug session.
     */
    public static boolean debugSwitch = false;

    @Override
    public void v(String tag, String msg) {

        FFI.log(Log.VERBOSE, tag , msg);
    }

    @Override
    public void i(String tag, String msg) {
        FFI.log(Log.INFO, tag , msg);
    }

    @Override
    public void d(String tag, String msg) {
        FFI.log(Log.DEBUG, tag , msg);
    }

    @Override
    public void w(String tag, String msg) {
        FFI.log(Log.WARN, tag , msg);
    }

    @Override
    public void e(String tag, String msg) {
        FFI.log(Log.ERROR, tag , msg);
    }

    //当前会话 debugLog 为 1，或外部日志开关打开时，输出调试日志
    public static boolean isDebug(){
        // A missing session is null and fails instanceof, so it falls through to the switches
        // below, as does any session that is not an XYBaseSession.
        Session currentSession = Sessions.get("current_session");
        if(currentSession instanceof XYBaseSession){
            if(((XYBaseSession) currentSession).debugLog() == 1){
                return true;
            }
        }
        return debugSwitch || Debug.isLog();
    }

    //当前会话 debugLog 为 2 时，不写日志文件
    public static boolean isDisableLogToFile(){
        Session currentSession = Sessions.get("current_session");
        if(currentSession instanceof XYBaseSession){
            if(((XYBaseSession) currentSession).debugLog() == 2){
                return true;
            }
        }
        return false;
    }
}
