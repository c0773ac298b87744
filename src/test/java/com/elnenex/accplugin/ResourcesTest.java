/*
 * Checks that the application's Resources resolve both fixed numeric ids and generated R
 * constants. It covers two strings, one of them formatted with an argument, a colour and a
 * drawable id.
 */
package com.elnenex.accplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void pinnedAndNamedIdsResolveThroughTheAppResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("游戏变速", res.getString(2131099687));
        // The argument 30 is substituted into the format string, so this line checks formatting as
        // well as lookup.
        assertEquals("新用户免费加速30分钟", res.getString(2131099659, 30));
        assertEquals("加速服务已断开", res.getString(R.string.server_died));
        assertEquals(0xFF1E88E5, res.getColor(2130837504));
        assertEquals(R.drawable.logo, 2130903049);
    }
}
