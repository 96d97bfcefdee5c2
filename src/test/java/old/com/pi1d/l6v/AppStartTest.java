package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import old.com.addgame.anim.util.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("old.com.pi1d.l6v", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), ResourceUtil.getString2(context, "app_name"));
    }
}
