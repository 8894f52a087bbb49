package net.selbedor.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilTest {

	@Test
	public void beanIsStoredAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<String> bean = new ArrayList<String>();
		bean.add("13800000000");
		SharedUtil.setShareDate(context, "curUser", bean, SharedUtil.TYPE_BEAN);
		assertEquals(bean, SharedUtil.getShareDate(context, "curUser", SharedUtil.TYPE_BEAN));
		assertEquals("易海报", context.getString(net.selbedor.ePoster.activity.R.string.app_name));
	}
}
