/*
 * Stores developer debug switches as booleans in the preferences file from
 * FuncUtils.getSharedPreferences for the host context, and reads them back. debug parses a command
 * string and routes it to one of the four setters. The is… getters read the same keys and report
 * false until a setter has written them.
 */
package com.tencent.grobot.common;

import com.tencent.grobot.api.system.AppContexts;

public class Debug {
    public static final  String DEBUG_NB_KEY="DEBUG_NB_KEY";
    public static final  String DEBUG_LOCAL_KEY="DEBUG_LOCAL_KEY";
    public static final  String DEBUG_LOG_KEY="DEBUG_LOG_KEY";
    public static final  String DEBUG_NEWACTIVITY_KEY="DEBUG_NEWACTIVITY_KEY";
    /**
     * Needs exactly three colon-separated parts with 'xydebug' first; for example
     * 'xydebug:log:enable' sets the log flag true, while 'xydebug:log:off' sets it false because
     * any third part other than 'enable' means false. An unknown second part or another part count
     * changes nothing.
     */
    public static void debug(String cmd) {
        // xydebug:nb:enable  xydebug:nb:disable  xydebug:local:enable xydebug:local:disable
        String[] parts=cmd.split(":");
        if (parts.length==3 && parts[0].equals("xydebug")){
            if (parts[1].equals("nb")){
               setNBDebug(parts[2].equals("enable"));
            }else if(parts[1].equals("local")){
                setLocalDebug(parts[2].equals("enable"));
            }else if(parts[1].equals("log")){
                setLog(parts[2].equals("enable"));
            }else if(parts[1].equals("newact")){
               setNewActivityDebug(parts[2].equals("enable"));
            }
        }
    }

    /**
     * commit writes to disk before returning, so the flag survives a process restart straight
     * after this call.
     */
    public static void setNBDebug(boolean flag){
        FuncUtils.getSharedPreferences(AppContexts.host()).edit().putBoolean(DEBUG_NB_KEY,flag).commit();
    }
    public static void setLocalDebug(boolean flag){
        FuncUtils.getSharedPreferences(AppContexts.host()).edit().putBoolean(DEBUG_LOCAL_KEY,flag).commit();
    }

    public static void setLog(boolean flag){
        FuncUtils.getSharedPreferences(AppContexts.host()).edit().putBoolean(DEBUG_LOG_KEY,flag).commit();
    }

    public static void setNewActivityDebug(boolean flag){
        FuncUtils.getSharedPreferences(AppContexts.host()).edit().putBoolean(DEBUG_NEWACTIVITY_KEY,flag).commit();
    }


    public static boolean isNBDebug(){
        return FuncUtils.getSharedPreferences(AppContexts.host()).getBoolean(DEBUG_NB_KEY,false);
    }
    public static boolean isLocalDebug(){
        return FuncUtils.getSharedPreferences(AppContexts.host()).getBoolean(DEBUG_LOCAL_KEY,false);
    }

    public static boolean isLog(){
        return FuncUtils.getSharedPreferences(AppContexts.host()).getBoolean(DEBUG_LOG_KEY,false);
    }

    public static boolean isNewActivityDebug(){
        return FuncUtils.getSharedPreferences(AppContexts.host()).getBoolean(DEBUG_NEWACTIVITY_KEY,false);
    }
}
