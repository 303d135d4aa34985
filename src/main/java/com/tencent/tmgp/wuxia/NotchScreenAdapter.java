/*
 * Decides whether the device screen has a notch or cutout and, when it does, asks the window to
 * lay content into the short-edge cutout area. On API 28 and above, CheckNotchScreenAboveAPI28
 * reads the cutout from the decor view's window insets once the view attaches. Otherwise
 * isNotchScreen falls back to vendor-specific probes chosen by matching build strings. The answer
 * is cached in the static mIsNotchScreen, which both paths share. SetContext and SetActivity must
 * be called beforehand, because two probes and the layout change read the static context and
 * activity.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class NotchScreenAdapter
{
    public static final String TAG = "NotchScreenAdapter";

    /**
     * Tri-state cache: -1 means not yet decided, 0 means no notch, 1 means notch. It is written by
     * isNotchScreen and by the attach listener, and this class never resets it to -1.
     */
    private static int mIsNotchScreen = -1;

    /**
     * Taken from the first cutout rect as abs(left - right). For example, left 420 and right 660
     * give 240. It stays -1 unless the attach listener found at least one rect.
     */
    private static int mNotchHeightAPI28 = -1;

    //NotchScreen区域高度
    private static int mNotchScreenAreaHeight = -1;

    /**
     * Two of the vendor probes read this context and return false while it is null.
     */
    private static Context mContext = null;

    /**
     * setCutoutDisplayModeShortEdges uses this activity rather than the one passed to
     * CheckNotchScreenAboveAPI28, so SetActivity has to run first. While it is null, the resulting
     * exception is caught and only logged.
     */
    private static Activity mActivity = null;

    public static void SetContext(Context context)
    {
        mContext = context;
    }

    public static void SetActivity(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Registers an attach listener instead of reading insets directly, because the root window
     * insets are read inside onViewAttachedToWindow. It does nothing below API 28 or once a notch
     * is already cached as 1. A cached 0 can still be raised to 1 here.
     */
    public static void CheckNotchScreenAboveAPI28(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && mIsNotchScreen !=1 ) {
            try {
                View decorView = activity.getWindow().getDecorView();
                decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        DisplayCutout displayCutout =  view.getRootWindowInsets().getDisplayCutout();
                        // With no cutout, the cache is left as it was and the display mode is not
                        // changed.
                        if (displayCutout == null) {
                            return;
                        }
                        // 获取刘海屏高度
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() > 0) {
                            mIsNotchScreen = 1;
                            mNotchHeightAPI28 = Math.abs(rects.get(0).left - rects.get(0).right);

                            // Every rect is logged, but only the first one feeds
                            // mNotchHeightAPI28.
                            Iterator<Rect> iterator = rects.iterator();
                            while (iterator.hasNext()) {
                                Rect rect = iterator.next();
                                Log.d("[Android]" , "CheckNotchScreenAboveAPI28 notch rects: " + rect);
                            }
                        }
                        // This also runs when the rect list was empty. In that case the decision
                        // falls to isNotchScreen and its vendor probes.
                        setCutoutDisplayModeShortEdges();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {

                    }
                });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void setCutoutDisplayModeShortEdges() {
        // If the cache is still -1, calling isNotchScreen here triggers the vendor probes.
        if (isNotchScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            try {
                Window window = mActivity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Looks up the public field and the constant on WindowManager.LayoutParams by
                // reflection. The constant is static, so getInt ignores its instance argument. Any
                // lookup or access failure ends in the catch and is only logged.
                Field layoutInDisplayCutoutModeField = layoutParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                int shortEdges = layoutParams.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(layoutParams);
                layoutInDisplayCutoutModeField.setInt(layoutParams, shortEdges);
                // The edited params object is handed back through setAttributes so the window
                // applies the new cutout mode.
                window.setAttributes(layoutParams);
                Log.i(TAG, "setCutoutDisplayModeShortEdges");
            }
            catch (Exception e) {
                Log.i(TAG, "layoutInDisplayCutoutMode failed");
            }
        }
    }

    /**
     * Below KitKat the result is always false and the cache is left untouched. Otherwise the first
     * call runs the probes in order, stops at the first true through short-circuit evaluation, and
     * stores 1 or 0 so later calls return the cached value.
     */
    public static boolean isNotchScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return false;

        if (mIsNotchScreen == -1) {
            if (isXiaoMiNotch()
                    || isHuaWeiNotch()
                    || isVivoNotch()
                    || isOppoNotch()
                    || isSumsungNotch()
            ){
                mIsNotchScreen = 1;
            } else {
                mIsNotchScreen = 0;
                
            }
        }
        return mIsNotchScreen == 1;
    }

    private static boolean isXiaoMiNotch() {
        // The build-string gate keeps the reflective lookup off devices from other vendors.
        if (!isXiaoMi())
            return false;

        boolean notch = false;
        try {
            Class<?> mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method mGetMethod = mSystemPropertiesClass.getMethod("getInt", String.class, int.class);
            // Invokes the static getInt with a default of 0. The class object given as the
            // receiver is ignored for a static method. A missing property yields 0, which means no
            // notch.
            Object ob = mGetMethod.invoke(mSystemPropertiesClass, "ro.miui.notch", 0);
            int notchFlag = Integer.parseInt(String.valueOf(ob));
            Log.d(TAG, "isXiaoMiNotch notchFlag=" + notchFlag);
            notch = notchFlag == 1;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "isXiaoMiNotch ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "isXiaoMiNotch NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "isXiaoMiNotch Exception: " + e.toString());
        }
        return notch;
    }

    private static boolean isHuaWeiNotch() {
        if (isHuawei()) {
            boolean notch = false;
            try
            {
                Class<?> HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The invoke result is turned into text and parsed, so anything other than "true"
                // in any letter case gives false.
                notch = Boolean.parseBoolean(String.valueOf(get.invoke(HwNotchSizeUtil)));
                Log.d(TAG, "isHuaWeiNotch notchFlag=" + notch);
            }catch (ClassNotFoundException e) {
                Log.e(TAG, "isHuaWeiNotch ClassNotFoundException: " + e.toString());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "isHuaWeiNotch NoSuchMethodException: " + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "isHuaWeiNotch Exception: " + e.toString());
            } finally {
                // Returning from finally means any failure above still returns the false that
                // notch started with.
                return notch;
            }
        }

        return false;
    }

    private static boolean isVivoNotch() {
        if (isVivo()) {
            boolean notch = false;
            try {
                Class<?> ftFeatures = Class.forName("com.util.FtFeature");
                Method get = ftFeatures.getMethod("isFeatureSupport", int.class);
                // The result is parsed the same way as in the previous probe: anything but "true"
                // counts as false.
                notch = Boolean.parseBoolean(String.valueOf(get.invoke(ftFeatures, 0x00000020)));
                Log.d(TAG, "isVivoNotch notchFlag=" + notch);
            } catch (ClassNotFoundException e) {
                Log.e("test", "hasNotchInScreenAtVoio ClassNotFoundException: " + e.toString());
            } catch (NoSuchMethodException e) {
                Log.e("test", "hasNotchInScreenAtVoio NoSuchMethodException: " + e.toString());
            } catch (Exception e) {
                Log.e("test", "hasNotchInScreenAtVoio Exception: " + e.toString());
            } finally {
                return notch;
            }
        }

        return false;
    }

    private static boolean isOppoNotch() {
        if (!isOppo())
            return false;

        if( mContext == null)
        {
            Log.e(TAG, "mContext == null");
            return false;
        }

        // A plain package-manager feature query, with no reflection.
        boolean notch = mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.d(TAG, "isOppoNotch=" + notch);
        return notch;
    }

    private static boolean isSumsungNotch(){
        if (!isSamsung())
            return  false;

        if( mContext == null)
        {
            Log.e(TAG, "mContext == null");
            return false;
        }
        boolean notch = false;
        try {
            Resources resources = mContext.getResources();
            // getIdentifier returns 0 when the resource is absent, which leaves cutoutSpec null. A
            // non-empty string marks a configured cutout; null or empty does not.
            int id = resources.getIdentifier("config_mainBuiltInDisplayCutout","string","android");
            String cutoutSpec = null;
            if (id > 0) {
                cutoutSpec = resources.getString(id);
            }
            notch = (!(cutoutSpec == null || cutoutSpec.isEmpty()));
        } catch (Exception e) {
            Log.e(TAG, "isSumsungNotch Exception: " + e.toString());
        }

        return notch;
    }

    private static boolean CheckDeviceBrand(String Brand)
    {
        // Joins brand, model and manufacturer, then does a lowercase substring match. For example,
        // "MakerX|M1|MakerX" lowercases to "makerx|m1|makerx", which contains "makerx". A name
        // that appears only inside the model string also matches.
        String BuildInfo = Build.BRAND + "|" + Build.MODEL + "|" + Build.MANUFACTURER;
        Log.d(TAG, "current device brand: " + BuildInfo);
        return BuildInfo.toLowerCase().contains(Brand.toLowerCase());
    }

    private static boolean isHuawei() {
        // Either of the two names matching is enough.
        return CheckDeviceBrand("Huawei") || CheckDeviceBrand("HONOR");
    }

    private static boolean isXiaoMi() {
        return CheckDeviceBrand("Xiaomi") || CheckDeviceBrand("Redmi");
    }

    private static boolean isSamsung() {
        return CheckDeviceBrand("samsung") ;
    }

    private static boolean isVivo() {
        return CheckDeviceBrand("vivo") ;
    }

    private static boolean isOppo() {
        return CheckDeviceBrand("oppo") ;
    }
}
