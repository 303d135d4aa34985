/*
 * Builds listener objects whose calls are forwarded to native code, and can hand them to a setter
 * found by reflection. NewDynamicListener chooses the proxy kind from the listener type: a
 * java.lang.reflect.Proxy with PxDynamicListenerProxy for an interface, or a Javassist subclass
 * with PxDynamicListenerAbstract for an abstract class. The two setter helpers build only
 * interface proxies, look up a declared one-parameter method on a named class and invoke it with
 * the proxy. Checked failures are printed rather than thrown.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

/**
 * @desc: 动态代理
 */
public class PxDynamicListenerMgr {
    /**
     * Used only for the android.util.Log.i calls; the other messages here go to System.out.
     */
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
    /**
     * Returns null for a concrete non-abstract class, and for any exception such as an unknown
     * class name or a failed instantiation.
     */
    public static Object NewDynamicListener(String str_listener_class,String str_custom_name)
    {
        Object ret = null;
        try {
            Log.i(Tag, "NewDynamicListener str_listener_class: " + str_listener_class + " str_custom_name:" +str_custom_name);
            Class<?> ls_class = Class.forName(str_listener_class);
            if(ls_class.isInterface()){
                PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_custom_name);
                ret = Proxy.newProxyInstance(ls_class.getClassLoader(), (new Class<?>[] {ls_class}), proxy);

            }else{
                // The generated subclass is created with newInstance, so the abstract class needs
                // a no-argument constructor; without one the exception is caught and null
                // returned.
                if(Modifier.isAbstract(ls_class.getModifiers())){
                    ProxyFactory factory = new ProxyFactory();
                    factory.setSuperclass(ls_class);
                    ret = factory.createClass().newInstance();
                    ((ProxyObject)ret).setHandler(new PxDynamicListenerAbstract(str_listener_class, str_custom_name));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            System.out.println("SetStaticListener Exception " + ex.getMessage());
        }
        return ret;
    }
    /**
     * The listener type must be an interface: for a class, newProxyInstance throws
     * IllegalArgumentException, which no catch here handles, so it reaches the caller.
     */
    public static void SetStaticListener(String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name)
    {
        try {
            Log.i(Tag, "SetListener str_main_class:"+ str_main_class +" str_listener_class:" + str_listener_class + " str_fun_name:" + str_fun_name + " str_custom_name:" +str_custom_name);
            Class<?> ls_class = Class.forName(str_listener_class);
            PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_custom_name);
            Object listener = Proxy.newProxyInstance(ls_class.getClassLoader(), (new Class<?>[] {ls_class}), proxy);
            try{
                // A missing main class throws ClassNotFoundException, which skips the inner catch
                // and is handled by the outer one.
                Class<?> main_class = Class.forName(str_main_class);
                Object ret = null;
                // Matches only a method declared on main_class itself, not inherited, whose single
                // parameter type is exactly the listener type; setAccessible lets it be private.
                Method method = main_class.getDeclaredMethod(str_fun_name, ls_class);
                method.setAccessible(true);
                try {
                    // The Class object is passed as receiver, which reflection ignores only for a
                    // static method; an instance method makes invoke throw an uncaught
                    // IllegalArgumentException.
                    ret = method.invoke(main_class, listener);
                    if(ret != null){
                        System.out.println("class:" + str_main_class + " method:" + str_fun_name + " ret:" + ret.toString());
                    }
                }catch (IllegalAccessException ex){
                    ex.printStackTrace();
                    System.out.println("SetStaticListener IllegalAccessException " + ex.getMessage());
                }catch (InvocationTargetException ex){
                    ex.printStackTrace();
                    System.out.println("SetStaticListener InvocationTargetException " + ex.getMessage());
                }
            }catch (NoSuchMethodException ex){
                ex.printStackTrace();
                System.out.println("SetStaticListener NoSuchMethodException " + ex.getMessage());
            }
        }catch (ClassNotFoundException ex){
            ex.printStackTrace();
            System.out.println("SetStaticListener ClassNotFoundException " + ex.getMessage());
        }
    }
    /**
     * Same steps as SetStaticListener, but the method runs on obj, which must be an instance of
     * main_class for an instance method and may be null for a static one.
     */
    public static void SetStaticObjListener(Object obj, String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name)
    {
        try {
            Log.i(Tag, "SetStaticObjListener str_main_class:"+ str_main_class +" str_listener_class:" + str_listener_class + " str_fun_name:" + str_fun_name + " str_custom_name:" +str_custom_name);
            Class<?> ls_class = Class.forName(str_listener_class);
            PxDynamicListenerProxy proxy = new PxDynamicListenerProxy(str_custom_name);
            Object listener = Proxy.newProxyInstance(ls_class.getClassLoader(), (new Class<?>[] {ls_class}), proxy);
            try{
                Class<?> main_class = Class.forName(str_main_class);
                Object ret = null;
                Method method = main_class.getDeclaredMethod(str_fun_name, ls_class);
                method.setAccessible(true);
                try {
                    ret = method.invoke(obj, listener);
                    if(ret != null){
                        System.out.println("SetStaticObjListener class:" + str_main_class + " method:" + str_fun_name + " ret:" + ret.toString());
                    }
                }catch (IllegalAccessException ex){
                    ex.printStackTrace();
                    System.out.println("SetStaticObjListener IllegalAccessException " + ex.getMessage());
                }catch (InvocationTargetException ex){
                    ex.printStackTrace();
                    System.out.println("SetStaticObjListener InvocationTargetException " + ex.getMessage());
                }
            }catch (NoSuchMethodException ex){
                ex.printStackTrace();
                System.out.println("SetStaticObjListener NoSuchMethodException " + ex.getMessage());
            }
        }catch (ClassNotFoundException ex){
            ex.printStackTrace();
            System.out.println("SetStaticObjListener ClassNotFoundException " + ex.getMessage());
        }
    }
}
