/*
 * Reads and writes android.os.SystemProperties through reflection. The getters load the class
 * through the context's class loader, and set uses Class.forName. Each method looks up the static
 * method by name and exact parameter types and invokes it with the class as receiver.
 * IllegalArgumentException is rethrown; any other failure is swallowed, so a getter returns its
 * starting value ("" or def) and set fails silently.
 */
package com.tencent.tmgp.wuxia;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 通过反射访问 android.os.SystemProperties
 */
public class SystemPropertiesProxy {

    public SystemPropertiesProxy() {

    }

    /*
     * @function  : 得到系统属性的信息
     * @parameter : 属性key值
     * @return    : 属性key值内容
     */
    public static String get(Context context,String key) throws IllegalArgumentException {
        // Returned unchanged if loading, lookup or invoke fails, including when context or key is
        // null.
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            // Matches get(String) exactly. The receiver passed to invoke is ignored because the
            // method is static.
            Method get = SystemProperties.getMethod("get", typeArgs);
            //获取值
            ret = (String)get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            // Rethrown so argument errors reach the caller, while every other exception is
            // suppressed.
            throw iAE;
        } catch (Exception e) {

        }
        return ret;
    }

    /*
    * @function  : 得到系统属性的信息
    * @parameter : 属性key值
    * @parameter : 属性key存在，但值为空值的情况下的默认返回值内容
    * @return    : 属性key值内容
    */
    public static String get(Context context,String key, String def) throws IllegalArgumentException {
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            // A null def makes new String throw NullPointerException, which the generic catch
            // absorbs, so null is returned.
            valueArgs[1] = new String(def);
            Method get = SystemProperties.getMethod("get", typeArgs);
            //获取值
            ret = (String)get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {

        }
        return ret;
    }

    /*
    * @function  : 得到系统属性的信息
    * @parameter : 属性key值
    * @parameter : 默认值
    * @return    : 属性key值内容
    */
    public static Integer getInt(Context context,String key, int def) throws IllegalArgumentException {
        Integer ret = Integer.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // The primitive int class is required for getMethod to find getInt(String, int).
            // Integer.class would cause a NoSuchMethodException, which is swallowed and yields
            // def.
            typeArgs[1] = Integer.TYPE;
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Integer(def);
            Method getInt = SystemProperties.getMethod("getInt", typeArgs);
            //获取值
            ret = (Integer)getInt.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {

        }
        return ret;
    }

    public static Long getLong(Context context,String key, long def) throws IllegalArgumentException {
        Long ret = Long.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // The primitive long class, needed to match getLong(String, long).
            typeArgs[1] = Long.TYPE;
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Long(def);
            Method getLong = SystemProperties.getMethod("getLong", typeArgs);
            //获取值
            ret = (Long)getLong.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {

        }
        return ret;
    }

    public static Boolean getBoolean(Context context,String key, boolean def) throws IllegalArgumentException {
        Boolean ret = Boolean.valueOf(def);
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // The primitive boolean class, needed to match getBoolean(String, boolean).
            typeArgs[1] = Boolean.TYPE;
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Boolean(def);
            Method getBoolean = SystemProperties.getMethod("getBoolean", typeArgs);
            //获取值
            ret = (Boolean)getBoolean.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {

        }
        return ret;
    }

    /*
    * @function  : 写系统属性的信息
    * @parameter : 属性key值
    * @parameter : 属性key存在后对应改变的值内容
    */
    public static void set(Context context,String key, String val) throws IllegalArgumentException {
        // Every failure except IllegalArgumentException is swallowed, so the caller cannot tell
        // whether the write happened.
        try {
            ClassLoader cl = context.getClassLoader();
            // Unlike the getters, the class is resolved here with Class.forName.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new String(val);
            Method set = SystemProperties.getMethod("set", typeArgs);
            set.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return;
    }

}
