package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's service host, as Robolectric neither starts nor connects a service:
 * each of the app's services is created once, bindService hands its onBind binder to the
 * connection on the main thread, and startService delivers onStartCommand with the next start id.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

	private static Application sApplication;
	private static Map<String, Service> sServices = new HashMap<String, Service>();
	private static int sLastStartId;

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName name = super.startService(intent);
		service(intent).onStartCommand(intent, 0, ++sLastStartId);
		return name;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		IBinder binder = service(intent).onBind(intent);
		new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
		return true;
	}

	private static Service service(Intent intent) {
		// Each test or start has an application of its own, and gets services of its own.
		if (sApplication != RuntimeEnvironment.getApplication()) {
			sApplication = RuntimeEnvironment.getApplication();
			sServices.clear();
			sLastStartId = 0;
		}
		return sServices.computeIfAbsent(intent.getComponent().getClassName(), name -> {
			try {
				return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}
}
