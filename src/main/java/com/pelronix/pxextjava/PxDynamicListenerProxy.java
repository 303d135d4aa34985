/*
 * Routes calls on java.lang.reflect.Proxy listener instances to native code. Each handler carries
 * a listener name; invoke hands it, with the method and arguments, to the static globalInvoke.
 * That method packs the arguments into one typed string plus up to ten by-reference objects, calls
 * PxNative.pxListenerInvoke, then reads the result through a PxNative getter chosen by the
 * declared return type. A non-null proceed makes globalInvoke run that method reflectively instead
 * of forwarding.
 */
package com.pelronix.pxextjava;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * @desc: 动态代理
 */
public class PxDynamicListenerProxy implements InvocationHandler{
    /**
     * Public and reassignable through SetListenerName; the value held at call time is what goes to
     * native, so changing it redirects later calls on the same proxy.
     */
    public String str_listener_name;
    public void SetListenerName(String str_name) {
        str_listener_name = str_name;
    }
    // 在构造中传入监听器名称
    public PxDynamicListenerProxy(String str_pelronix_listener_name) {
        SetListenerName(str_pelronix_listener_name);
    }
    // 调用该方法时会执行invoke
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // 转发给 globalInvoke 由 native 处理
        return globalInvoke(str_listener_name, proxy, method, null, args);
    }
    /**
     * invoke always passes a null proceed, so proxy calls take the forwarding path; Proxy also
     * routes hashCode, equals and toString through invoke, so those reach native too.
     */
    public static Object globalInvoke(String str_cb, Object object, Method method, Method proceed, Object[] args) throws Throwable {
        Object ret = null;
        try {
            // Runs the given method on object with the same arguments; anything it throws, wrapped
            // or not, is printed by the catch below and null returned.
            if(proceed != null){
                ret = proceed.invoke(object, args);
            }
            else
            {
                String str_method = method.getName();
                int n_obj_max = 10;
                int n_obj_count = 0;
                String str_args = "";
                Object[] objs = new Object[n_obj_max];
                Object[] objTypes = new Object[n_obj_max];
                // Stays 0 when args is null, which Proxy passes for methods without parameters;
                // otherwise args.length, counting nulls and dropped objects.
                int count = 0;
                if(args != null){
                    Object argv = null;
                    for(int n = 0, argc = args.length; n < argc; n++){
                        argv = args[n];
                        // No separator precedes the first entry, so the arguments (7L, 'x') encode
                        // as J:7@|@C:x.
                        if(!str_args.isEmpty()) {
                            str_args += "@|@";
                        }
                        // The tag letters follow JNI type signatures, and boxed checks come first
                        // because args holds wrappers, not primitives.
                        if(argv instanceof Boolean){
                            str_args += "Z:" + ((Boolean) argv).booleanValue();

                        }else if(argv instanceof boolean[]){
                            boolean[] arr = (boolean[])argv;
                            str_args += "ZA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Byte){
                            str_args += "B:" + ((Byte) argv).byteValue();

                        }else if(argv instanceof byte[]){
                            byte[] arr = (byte[])argv;
                            str_args += "BA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Character){
                            str_args += "C:" + ((Character) argv).charValue();

                        }else if(argv instanceof char[]){
                            char[] arr = (char[])argv;
                            str_args += "CA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Short){
                            str_args += "S:" + ((Short) argv).shortValue();

                        }else if(argv instanceof short[]){
                            short[] arr = (short[])argv;
                            str_args += "SA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Integer){
                            str_args += "I:" + ((Integer) argv).intValue();

                        }else if(argv instanceof int[]){
                            int[] arr = (int[])argv;
                            // The length sits between A and the colon, so int[]{1,2,3} gives
                            // IA3:1,2,3 and an empty array gives IA0:.
                            str_args += "IA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Long){
                            str_args += "J:" + ((Long) argv).longValue();

                        }else if(argv instanceof long[]){
                            long[] arr = (long[])argv;
                            str_args += "JA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Float){
                            str_args += "F:" + ((Float) argv).floatValue();

                        }else if(argv instanceof float[]){
                            float[] arr = (float[])argv;
                            str_args += "FA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof Double){
                            str_args += "D:" + ((Double) argv).doubleValue();

                        }else if(argv instanceof double[]){
                            double[] arr = (double[])argv;
                            str_args += "DA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    str_args += ",";
                                }
                            }

                        }else if(argv instanceof String){
                            str_args += "L:" + argv;

                        }else if(argv instanceof String[]){
                            String[] arr = (String[])argv;
                            str_args += "LA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    // A ]|[ separator is used here instead of a comma, so
                                    // {"a",null} gives LA2:a]|[null.
                                    str_args += "]|[";
                                }
                            }

                        }else if(argv instanceof Object){
                            // Any other non-null value goes by reference: arguments ("s", list,
                            // other) encode as L:s@|@O:0@|@O:1, with list in objs[0] and other in
                            // objs[1].
                            if(n_obj_count < n_obj_max){
                                str_args += "O:" + n_obj_count;

                                objs[n_obj_count] = argv;
                                // Dots become slashes, e.g. java.lang.Thread becomes
                                // java/lang/Thread, the JNI internal name form.
                                objTypes[n_obj_count] = argv.getClass().getName().replace('.', '/');

                                n_obj_count++;
                            }else{
                                // From the eleventh such object on, nothing is stored and no O:
                                // tag is written, leaving that entry empty after its separator.
                                System.out.println("PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
                            }
                        }else{
                            // Reached only by a null argument, since every non-null value is
                            // instanceof Object; a null first argument is encoded as
                            // L:0_error_type.
                            System.out.println("PxDynamicListenerProxy  nIndex: " + n + " do not support type " + argv);
                            str_args += "L:" + n  + "_error_type";
                        }
                    }

                    count = args.length;
                }
                // The result getters run after this call and take no arguments, so the read that
                // follows belongs to this invocation.
                PxNative.pxListenerInvoke(str_cb, str_method, count, str_args, objs, objTypes, n_obj_count);
                if(method.getReturnType() != void.class){
                    if((method.getReturnType() == Boolean.class) || (method.getReturnType() == boolean.class)){
                        ret = Boolean.valueOf(PxNative.nativeListenerResultBoolean());
                    }else if((method.getReturnType() == Byte.class) || (method.getReturnType() == byte.class)){
                        // Numeric results arrive as a double and are narrowed: -1.7 becomes -1 for
                        // int, and 200.0 becomes the byte -56 after wrapping through int.
                        ret = Byte.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).byteValue());
                    }else if((method.getReturnType() == Character.class) || (method.getReturnType() == char.class)){
                        // The double's int value becomes a UTF-16 code unit, so 97.0 yields 'a'.
                        ret = Character.valueOf((char)(Double.valueOf(PxNative.nativeListenerResultNumber()).intValue()));
                    }else if((method.getReturnType() == Short.class) || (method.getReturnType() == short.class)){
                        ret = Short.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).shortValue());
                    }else if((method.getReturnType() == Integer.class) || (method.getReturnType() == int.class)){
                        ret = Integer.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).intValue());
                    }else if((method.getReturnType() == Long.class) || (method.getReturnType() == long.class)){
                        ret = Long.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).longValue());
                    }else if((method.getReturnType() == Float.class) || (method.getReturnType() == float.class)){
                        ret = Float.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).floatValue());
                    }else if((method.getReturnType() == Double.class) || (method.getReturnType() == double.class)){
                        ret = Double.valueOf(PxNative.nativeListenerResultNumber());
                    }else if(method.getReturnType() == String.class) {
                        ret = PxNative.nativeListenerResultString();
                    }else{
                        // Arrays and every other reference type take the object from
                        // nativeListenerResultObject as is.
                        ret = PxNative.nativeListenerResultObject();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Only Exception is caught, so Errors still propagate; otherwise the trace is printed
            // and null returned, since no assignment to ret completes once an exception is thrown.
            ex.printStackTrace();
        }
        return ret;
    }
}
