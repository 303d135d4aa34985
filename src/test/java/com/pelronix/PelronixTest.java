/*
 * Exercises PxDynamicListenerMgr, which builds listener objects for named interfaces or abstract
 * classes and forwards calls to native code, here replaced by ShadowPxNative. The shadow records
 * the callback id, method name, argument count and encoded argument string. It also collects
 * object arguments with their slash-form class names and returns fixed answers for numeric and
 * object results. The tests check the per-type encoding, how returns are narrowed from the native
 * number, and installation through static and instance setters.
 */
package com.pelronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.BaseAdapter;

import com.pelronix.pxextjava.PxDynamicListenerMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.ObjIntConsumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PelronixTest.ShadowPxNative.class)
public class PelronixTest {
    /** Reads what reaches the native listener bridge and answers as it would. */
    @Implements(PxNative.class)
    public static class ShadowPxNative {
        /**
         * Static lists shared with the tests and emptied in clear before each one.
         */
        static final List<String> calls = new ArrayList<>();
        static final List<Object> objects = new ArrayList<>();

        @Implementation
        protected static void pxListenerInvoke(String cb, String method, int argc, String args,
                                               Object[] objs, Object[] objTypes, int objCount) {
            calls.add(cb + " " + method + " " + argc + " " + args);
            for (int i = 0; i < objCount; i++) {
                objects.add(objs[i]);
                objects.add(objTypes[i]);
            }
        }

        /**
         * Every numeric return comes from here and is then narrowed to the method's return type,
         * so 200 becomes int 200 or char 200.
         */
        @Implementation
        protected static double nativeListenerResultNumber() {
            return 200;
        }

        @Implementation
        protected static Object nativeListenerResultObject() {
            return "from native";
        }
    }

    @Before
    public void clear() {
        ShadowPxNative.calls.clear();
        ShadowPxNative.objects.clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interfaceListenerForwardsEachCallWithEncodedArguments() {
        View view = new View(RuntimeEnvironment.getApplication());
        ((ObjIntConsumer<Object>) PxDynamicListenerMgr.NewDynamicListener("java.util.function.ObjIntConsumer", "cb1"))
                .accept(new String[] {"a", "b"}, 5);
        ((ObjIntConsumer<Object>) PxDynamicListenerMgr.NewDynamicListener("java.util.function.ObjIntConsumer", "cb1"))
                .accept(new long[] {7, 8}, -1);
        Object result = ((BiFunction<Object, Object, Object>) PxDynamicListenerMgr.NewDynamicListener(
                "java.util.function.BiFunction", "cb2")).apply(view, true);
        char c = ((CharacterIterator) PxDynamicListenerMgr.NewDynamicListener("java.text.CharacterIterator", "cb3"))
                .setIndex(2);

        // Arguments are joined by @|@ and tagged by type. A String array is LA plus its length,
        // with elements split by ]|[; a long array is JA; an int is I; a boolean is Z; and an
        // object is O plus its index in the object list.
        assertEquals(Arrays.asList("cb1 accept 2 LA2:a]|[b@|@I:5", "cb1 accept 2 JA2:7,8@|@I:-1",
                "cb2 apply 2 O:0@|@Z:true", "cb3 setIndex 1 I:2"), ShadowPxNative.calls);
        // Only the View went through the object channel, paired with its class name in slash form.
        assertEquals(Arrays.asList(view, "android/view/View"), ShadowPxNative.objects);
        assertEquals("from native", result);
        // setIndex returns char, so the native number 200 comes back as (char) 200.
        assertEquals((char) 200, c);
    }

    @Test
    public void abstractListenerRunsConcreteMethodsAndReturnsWhatNativeAnswers() {
        BaseAdapter adapter = (BaseAdapter) PxDynamicListenerMgr.NewDynamicListener("android.widget.BaseAdapter", "cb");

        assertEquals(200, adapter.getCount());
        // getViewTypeCount has a body in BaseAdapter, so it runs locally and never reaches native;
        // only abstract methods are forwarded.
        assertEquals(1, adapter.getViewTypeCount());
        assertEquals("from native", adapter.getItem(4));
        // A call with no arguments still records an empty argument string after the count.
        assertEquals(Arrays.asList("cb getCount 0 ", "cb getItem 1 I:4"), ShadowPxNative.calls);
    }

    @Test
    public void staticAndObjectListenersAreInstalledOnTheirTargets() {
        // The default handler is process-wide, so it is restored in finally to keep other tests
        // unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        View view = new View(RuntimeEnvironment.getApplication());
        try {
            // Installs a new handler listener through Thread's static setter.
            PxDynamicListenerMgr.SetStaticListener("java.lang.Thread", "java.lang.Thread$UncaughtExceptionHandler",
                    "setDefaultUncaughtExceptionHandler", "crash");
            RuntimeException error = new RuntimeException("x");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            // Installs a click listener through setOnClickListener on this view instance.
            PxDynamicListenerMgr.SetStaticObjListener(view, "android.view.View", "android.view.View$OnClickListener",
                    "setOnClickListener", "click");
            view.performClick();

            assertEquals(Arrays.asList("crash uncaughtException 2 O:0@|@O:1", "click onClick 1 O:0"), ShadowPxNative.calls);
            // The objects list alternates value and type: index 0 is the thread and 2 the
            // exception from the first call, and index 4 is the view from the click.
            assertSame(error, ShadowPxNative.objects.get(2));
            assertSame(view, ShadowPxNative.objects.get(4));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
