/*
 * Serves as the Javassist MethodHandler behind subclasses of abstract listener classes built by
 * PxDynamicListenerMgr. Methods with a body run their superclass code; the rest send the listener
 * name, method name, argument count, a typed text encoding and up to ten by-reference objects to
 * PxNative.pxListenerInvoke. The native result is then read back by a getter picked from the
 * return type. Exceptions thrown by superclass code reach the caller unwrapped; other failures are
 * printed and null is returned.
 */
package com.pelronix.pxextjava;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Javassist handler for proxies of abstract classes. An abstract method's call goes to native
 * with its encoded arguments, and its result is read back from native per return type, both as in
 * PxDynamicListenerProxy.
 */
public class PxDynamicListenerAbstract implements MethodHandler {
    private String mListenerClassName;
    /**
     * Sent as the first argument of each pxListenerInvoke call made by this handler.
     */
    private String mListenerName;

    /**
     * Arguments arrive class name first and custom listener name second, the order
     * PxDynamicListenerMgr.NewDynamicListener uses.
     */
    public PxDynamicListenerAbstract(String str_pelronix_listener_class, String str_pelronix_listener_name)
    {
        mListenerName = str_pelronix_listener_name;
        mListenerClassName = str_pelronix_listener_class;
    }

    /**
     * Runs for each intercepted method of the proxy; object is the proxy itself and args holds
     * boxed values, so an int parameter arrives as an Integer.
     */
    @Override
    public Object invoke(Object object, Method method, Method proceed, Object[] args) throws Throwable {
        Object ret = null;
        try {
            // Javassist passes a non-null proceed only when the overridden method has a body, so
            // concrete methods keep their superclass behaviour and never reach native.
            if(proceed != null){
                ret = proceed.invoke(object, args);
            }else{
                String str_method = method.getName();
                // objs and objTypes always get ten slots and are passed whole; only the first
                // n_obj_count are filled and the rest stay null.
                int n_obj_max = 10;
                int n_obj_count = 0;
                String str_args = "";
                Object[] objs = new Object[n_obj_max];
                Object[] objTypes = new Object[n_obj_max];
                if(args != null){
                    Object argv = null;
                    for(int n = 0, argc = args.length; n < argc; n++){
                        argv = args[n];
                        // Entries are joined by @|@ with none before the first, so the arguments
                        // (true, 5, "hi") encode as Z:true@|@I:5@|@L:hi.
                        if(!str_args.isEmpty()) {
                            str_args += "@|@";
                        }
                        // Each tag is the JNI signature letter of the type (Z boolean, J long, L
                        // for String) followed by a colon and the value.
                        if(argv instanceof Boolean){
                            str_args += "Z:" + ((Boolean) argv).booleanValue();

                        }else if(argv instanceof boolean[]){
                            boolean[] arr = (boolean[])argv;
                            // Arrays add A and the length before the colon, then comma-separated
                            // elements: boolean[]{true,false} gives ZA2:true,false, and an empty
                            // array leaves just ZA0:.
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
                            // The character itself is written, not its numeric code, so 'x'
                            // becomes C:x.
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
                            // Appended without escaping; a null String never reaches this branch,
                            // since instanceof is false for null.
                            str_args += "L:" + argv;

                        }else if(argv instanceof String[]){
                            String[] arr = (String[])argv;
                            str_args += "LA" + arr.length + ":";
                            for(int m = 0; m < arr.length;){
                                str_args += arr[m];
                                m++;
                                if(m != arr.length){
                                    // String elements are joined by ]|[ rather than a comma, so
                                    // {"a","b"} gives LA2:a]|[b, and a null element is written as
                                    // the text null.
                                    str_args += "]|[";
                                }
                            }

                        }else if(argv instanceof Object){
                            // Catches every non-null value not matched above, including arrays of
                            // other types, and passes it by reference as O: plus its slot, so the
                            // first such argument is O:0.
                            if(n_obj_count < n_obj_max){
                                str_args += "O:" + n_obj_count;

                                objs[n_obj_count] = argv;
                                // Class names go in slash form, e.g. java.util.ArrayList becomes
                                // java/util/ArrayList, as JNI FindClass expects.
                                objTypes[n_obj_count] = argv.getClass().getName().replace('.', '/');

                                n_obj_count++;
                            }else{
                                // From the eleventh such object on, nothing is stored and no O:
                                // tag is written, so that entry stays empty after its separator.
                                System.out.println("PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
                            }
                        }else{
                            // Only a null argument reaches here, because every non-null value
                            // passes instanceof Object; a null third argument is encoded as
                            // L:2_error_type.
                            System.out.println("PxDynamicListenerProxy  nIndex: " + n + " do not support type " + argv);
                            str_args += "L:" + n  + "_error_type";
                        }
                    }
                }

                // The count is args.length, which includes nulls and dropped objects, or 0 when
                // args is null.
                PxNative.pxListenerInvoke(mListenerName, str_method, args == null ? 0 : args.length, str_args, objs, objTypes, n_obj_count);
                // Results are fetched only for non-void methods and only after pxListenerInvoke
                // returns; the getters take no arguments, so this order pairs each read with the
                // call just made.
                if(method.getReturnType() != void.class){
                    if((method.getReturnType() == Boolean.class) || (method.getReturnType() == boolean.class)){
                        ret = Boolean.valueOf(PxNative.nativeListenerResultBoolean());
                    }else if((method.getReturnType() == Byte.class) || (method.getReturnType() == byte.class)){
                        // Numbers come back as a double and are narrowed by Double's conversions:
                        // 2.9 becomes 2 for int or long, and 300.0 becomes the byte 44 because it
                        // wraps through int.
                        ret = Byte.valueOf(Double.valueOf(PxNative.nativeListenerResultNumber()).byteValue());
                    }else if((method.getReturnType() == Character.class) || (method.getReturnType() == char.class)){
                        // The double's int value is taken as a UTF-16 code unit, so 65.0 yields
                        // 'A'.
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
                        // Any other return type, arrays included, gets the object from
                        // nativeListenerResultObject as is.
                        ret = PxNative.nativeListenerResultObject();
                    }
                }
            }
        }
        catch (InvocationTargetException ex)
        {
            // Unwraps exceptions thrown by superclass code run through proceed, so callers of the
            // proxy see the original exception.
            throw ex.getCause();
        }
        catch (Exception ex)
        {
            // Any other exception is printed and swallowed; ret is still null then, since each
            // assignment to it is the last step of its statement.
            ex.printStackTrace();
        }
        return ret;
    }
}
