/*
 * Bridges a Unity game to Android for two jobs: reading this process's memory use, and asking for
 * the microphone and storage permissions. The memory getters share an ActivityManager and process
 * id that InitActivityManager caches on first use. Each getter returns a PSS figure in kilobytes,
 * or 0 when no record comes back. The permission flows report to Unity by sending "1" or "0" to a
 * method on the GamePortal object. If the permission is missing, the outcome arrives only through
 * onRequestPermissionsResult. When the system will no longer prompt, a dialog offers the app's
 * settings page instead.
 */
package com.zalneria.qsvideolib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class QSVideoInterface {

    /**
     * Request codes tag each system request, so onRequestPermissionsResult can tell the microphone
     * answer (1001) from the storage answer (1002); the two must stay distinct.
     */
    public static int requestCode_Sound=1001;
    public static int requestCode_Pic=1002;
    /**
     * Null until the first InitActivityManager call fills it.
     */
    public static ActivityManager mActivityManager;
    /**
     * -1 marks "not read yet"; the first InitActivityManager call replaces it with this process's
     * id.
     */
    public static int pid = -1;

    /**
     * Safe to call repeatedly and run at the top of every memory getter, so callers need no
     * separate setup. The first call needs UnityPlayer.currentActivity to be set.
     */
    public static void InitActivityManager(){
        if(mActivityManager==null){
            mActivityManager= (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if(pid==-1){
            pid=android.os.Process.myPid();
        }
    }
    //获取实际物理内存(Total) （KB）
    public static int QSGetTotalPss(){
        InitActivityManager();
        // Only one pid is asked for, so only the first element is read. An empty array gives 0
        // below rather than an index error.
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        if(memInfo.length>=1){
            Debug.MemoryInfo myMemInfo=memInfo[0];
            // The total covers every memory category, while the three getters below each return a
            // single part of it.
            return myMemInfo.getTotalPss();
        }else{
            return 0;
        }
    }

    //获取Dalvik
    public static int QSGetDalvikPss(){
        InitActivityManager();
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        if(memInfo.length>=1){
            Debug.MemoryInfo myMemInfo=memInfo[0];
            // PSS of the Dalvik heap, in kilobytes; this returns 0 both when the heap is empty and
            // when no record came back.
            return myMemInfo.dalvikPss;
        }else{
            return 0;
        }
    }

    //获取Native
    public static int QSGetNativePss(){
        InitActivityManager();
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        if(memInfo.length>=1){
            Debug.MemoryInfo myMemInfo=memInfo[0];
            // PSS of the native heap, in kilobytes, with the same 0 fallback.
            return myMemInfo.nativePss;
        }else{
            return 0;
        }
    }

    //获取Other
    public static int QSGetOtherPss(){
        InitActivityManager();
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        if(memInfo.length>=1){
            Debug.MemoryInfo myMemInfo=memInfo[0];
            // PSS outside the Dalvik and native heaps, in kilobytes, with the same 0 fallback.
            return myMemInfo.otherPss;
        }else{
            return 0;
        }
    }


    //图片类权限****************************************************************************************************************

    //获取当前是否有图片权限
    public static  boolean QSGetPicAuthority_Phone(){
        // True only when WRITE_EXTERNAL_STORAGE is granted; a permission never asked for also
        // gives false.
        return  (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    //申请能否使用图片权限
    public static  void  QSStartPicAuthority_Phone() {
        //已经有权限，直接回调
        if(QSGetPicAuthority_Phone()){
            // No system request is made on this branch, so onRequestPermissionsResult plays no
            // part here.
            UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartPicAuthority_Phone_CallBack","1");
        }else {
            //需要询问使用权限
            // The rationale check is false before the first request as well, so the system is
            // always asked; a refusal for good is told apart in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode_Pic);
        }
    }

    //显示权限合同弹窗
    public static  void  ShowDialog_Pic(String message){
        // Used once the system will no longer prompt for storage; onRequestPermissionsResult
        // supplies the message text.
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle("权限申请");
        builder.setMessage(message);
        // "好" leads to the app's settings page, and this button sends no result to Unity.
        builder.setPositiveButton("好", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                //打开系统配置
                gotoSetting();
            }
        });
        //取消
        builder.setNegativeButton("不允许", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                //发送相关权限不允许使用
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartPicAuthority_Phone_CallBack","0");
            }
        });
        // Back or an outside tap cannot close the dialog, so one of the two buttons must be
        // chosen; only the refusal button reports "0".
        builder.setCancelable(false);
        builder.show();
    }



    //录音类权限***********************************************************************************************************

    //判断是否有麦克风权限
    public static  boolean QSGetSoundAuthority_Phone(){
        // Same check as the storage one, applied to RECORD_AUDIO.
        return  (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    //申请麦克风权限
    public static  void  QSStartSoundAuthority_Phone() {
        //已经有权限，直接回调
        if(QSGetSoundAuthority_Phone()){
            UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartSoundAuthority_Phone_CallBack","1");
        }else {
            //需要询问使用权限
            // The rationale check is false before the first request as well, so the system is
            // always asked; a refusal for good is told apart in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode_Sound);
        }
    }

    //显示权限合同弹窗
    public static  void  ShowDialog_Sound(String message){
        // Mirrors ShowDialog_Pic for the microphone; only the callback name sent on refusal
        // differs.
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle("权限申请");
        builder.setMessage(message);
        builder.setPositiveButton("好", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                //打开系统配置
                gotoSetting();
            }
        });
        //取消
        builder.setNegativeButton("不允许", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                //发送相关权限不允许使用
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartSoundAuthority_Phone_CallBack","0");
            }
        });
        // Not cancelable, for the same reason as the storage dialog.
        builder.setCancelable(false);
        builder.show();
    }



    //打开系统配置
    public static  void gotoSetting(){
        // Opens the system's details page for this app, where the user can grant a permission by
        // hand.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a URI of the form package:<name> from the current activity's package, so the
        // settings page opens for this app.
        Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        intent.setData(uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }


    //回到unity里
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Must be forwarded from the host activity's permission-result callback; without it Unity
        // never hears the outcome of an actual request. Request codes other than these two are
        // ignored.
        if (requestCode==requestCode_Sound)
        {
            // Only the first result is read because each request asks for one permission. For
            // example, {PERMISSION_DENIED} with the rationale check false shows the settings
            // dialog instead of sending "0".
            if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartSoundAuthority_Phone_CallBack","1");
            }else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO)){
                //之前权限被拒绝，而且勾选了，再次询问，那么需要开启系统配置
                ShowDialog_Sound("此App需要您的同意才能使用麦克风或录音，在游戏中发送语音聊天消息时会使用到麦克风或录音");
            }else{
                // Reached when grantResults is empty, for instance when the request was
                // interrupted, or when the user refused but the system can still ask again.
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartSoundAuthority_Phone_CallBack","0");
            }
        }
        else if (requestCode==requestCode_Pic)
        {
            // Same decision order as the microphone branch, using the storage permission and the
            // Pic callback.
            if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartPicAuthority_Phone_CallBack","1");
            }else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                //之前权限被拒绝，而且勾选了，再次询问，那么需要开启系统配置
                ShowDialog_Pic("此App需要您的同意才能使用存储权限，在游戏中保存截屏时会使用到您的存储权限");
            }else{
                // Covers an empty result or a refusal the system may ask about again.
                UnityPlayer.UnitySendMessage("GamePortal", "Global_QSStartPicAuthority_Phone_CallBack","0");
            }
        }
    }

}
