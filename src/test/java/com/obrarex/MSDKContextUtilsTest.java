/*
 * Checks that once the game activity is set up, MSDKContextUtils.getCurrentContext returns that
 * very activity instance.
 */
package com.obrarex;

import static org.junit.Assert.assertSame;

import com.tencent.tmgp.wuxia.ApolloWuxia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKContextUtilsTest {
    @Test
    public void currentContextIsTheRunningGameActivity() {
        ApolloWuxia game = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        assertSame(game, MSDKContextUtils.getCurrentContext());
    }
}
