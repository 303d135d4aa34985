package com.qualcomm.powersdk;

/**
 * Power Control package.
 * <p>
 * Passes mode requests and goals to the native Power Control engine.
 * <p/>
 */
@SuppressWarnings("unused")
public class PowerControl
{
    /**
     * The ordinal is what reaches the native side, so reordering or inserting constants changes
     * the meaning of every request.
     */
    public enum Mode
    {
        NORMAL,
        EFFICIENT,
        PERF_BURST,
        SAVER,
        WINDOW,
    }
    
    public enum Devices
    {
        /**
         * Each device is one bit so they can be OR-ed together. ANY is 0 and adds nothing to a
         * set. A zero mask is what set_goal(min, max) sends for all devices.
         */
        ANY(0x0),
        CPU_BIG(0x1),
        CPU_LITTLE(0x2),
        GPU(0x4);
        
        private int _value;
        
        private Devices(int v)
        {
            _value = v;
        }
        
        public int value()
        {
            return _value;
        }
    }
    
    /**
     * Accumulates device bits. For example, CPU_BIG then addDevice(GPU) gives 0x1 | 0x4 = 0x5.
     * Adding the same device twice changes nothing.
     */
    public static class DeviceSet
    {
        private int _bitSet;
        
        public DeviceSet(Devices device)
        {
            _bitSet = device.value();
        }
        
        public void addDevice(Devices device)
        {
            _bitSet|=device.value();
        }
        
        public int getDeviceSet()
        {
            return _bitSet;
        }
    }
    /**
     * API used for general mode specific request
     * <p/>
     * WINDOW mode is rejected here because it requires min and max parameters.
     *
     * @param mode Mode specific request.
     */
    public static void request_mode(Mode mode)
    {
        // Without min and max, WINDOW is refused. Unused min, max, value and mask are sent as 0.
        if (mode != Mode.WINDOW)
            request_mode(mode.ordinal(),0,0,0,0);
        else
        	throw new IllegalArgumentException("WINDOW mode requires min and max parameters");
    }
    
    /**
     * API used for general mode specific request
     *
     * @param mode Mode specific request.
     * @param value Relative value.
     */
    public static void request_mode(Mode mode, int value)
    {
        if (mode != Mode.WINDOW)
            request_mode(mode.ordinal(), 0,0,value,0);
        else
        	throw new IllegalArgumentException("WINDOW mode requires min and max parameters");
    }

    /**
     * API used for general mode specific request
     *
     * @param mode Mode specific request.
     * @param value Relative value.
     * @param devices DeviceSet of targets.
     */
    public static void request_mode(Mode mode, int value, DeviceSet devices)
    {
        if (mode != Mode.WINDOW)
            request_mode(mode.ordinal(),0,0,value,devices.getDeviceSet());
        else
        	throw new IllegalArgumentException("WINDOW mode requires min and max parameters");
    }

    /**
     * API used for general mode specific request with min and max parameters
     *
     * @param mode Mode specific request.
     * @param min Minimum value.
     * @param max Maximum value.
     */
    public static void request_mode(Mode mode, int min, int max)
    {
        // These overloads accept every mode, WINDOW included. No check is made that min is not
        // above max.
        request_mode(mode.ordinal(),min,max,0,0);
    }

    /**
     * API used for general mode specific request with min and max parameters
     *
     * @param mode Mode specific request.
     * @param min Minimum value.
     * @param max Maximum value.
     * @param value Relative value.
     */
    public static void request_mode(Mode mode, int min, int max, int value)
    {
        request_mode(mode.ordinal(), min,max,value,0);
    }

    /**
     * API used for general mode specific request with min and max parameters
     *
     * @param mode Mode specific request.
     * @param min Minimum value.
     * @param max Maximum value.
     * @param value Relative value.
     * @param devices DeviceSet of targets.
     */
    public static void request_mode(Mode mode, int min, int max, int value, DeviceSet devices)
    {
        request_mode(mode.ordinal(),min,max,value,devices.getDeviceSet());
    }

    public native static void regulate(float duration);

    /**
     * API used for target specific goal request on all devices.
     *
     * @param min Minimum value.
     * @param max Maximum value.
     */
    public static void set_goal(float min, float max)
    {
        // A zero target mask stands for all devices, as the method comment states.
        set_goal(min,max,0);
    }

    /**
     * API used for target specific goal request.
     *
     * @param min Minimum value.
     * @param max Maximum value.
     * @param devices DeviceSet of targets.
     */
    public static void set_goal(float min, float max, DeviceSet devices)
    {
        set_goal(min,max,devices.getDeviceSet());
    }

    /**
     * API to clear the goal that was previously set.
     */
    public native static void clear_goal();
    
    /**
     * API used to query supported feature
     *
     * @return true if feature is supported on the platform.
     */
    public native static boolean is_supported();
    
    /**
     * API used to get the version of underlying library implementation
     *
     * @return string containing version information.
     */
    public native static String version();
    
    /**
     * API used for initialization of the native library
     *
     * @return true if initialization is successful otherwise false.
     */
    public native static boolean init();
      
    /**
     * API used for terminating the native library
     *
     * @return true if termination is successful otherwise false.
     */
    public native static boolean terminate();

    /**
     * Native entry points behind the public overloads. The same names are resolved by parameter
     * types.
     */
    private static native void set_goal(float min, float max, int tgt_bitmask);
    private static native void request_mode(int mode, int min, int max, int value, int tgt_bitmask);
}
