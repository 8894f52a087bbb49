package net.selbedor.ePoster.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.Store;
import net.selbedor.ePoster.activity.TestJkApplication;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.sevice.OpenWebVisitDutyService;

/**
 * The Wi-Fi gateway job: the service the Application starts watches the connection and, on Wi-Fi,
 * asks the gateway (the backend stand-in, through the preference "gateway") for this device's IP,
 * then has forwarding opened for that IP.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobTest {

	@Test
	public void wifiOpensForwardingForThisDevicesIp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The Application started the service, but Robolectric does not run it, so it is built
		// below from this intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OpenWebVisitDutyService.class.getName(), started.getComponent().getClassName());
		// the receiver is kept in a static: an earlier test's application may hold it
		ComArgs.connectionReceiver = null;
		Robolectric.buildService(OpenWebVisitDutyService.class, started).create();

		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Mobile is removed, so Wi-Fi is the only connection.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		final Store store = TestJkApplication.backend.store;
		TestJkApplication.waitFor(() -> {
			synchronized (store) {
				return !store.gatewayOpened.isEmpty();
			}
		});
		synchronized (store) {
			// the IP the gateway named, not the URL's placeholder
			assertEquals("[127.0.0.1]", store.gatewayOpened.toString());
		}
		// The toast follows the forwarding answer, so it needs its own wait.
		TestJkApplication.waitFor(() -> "开通外网授权成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
