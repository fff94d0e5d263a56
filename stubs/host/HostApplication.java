package host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device around the app: before the app starts, its media store
 * (MediaStoreProvider) is registered under the authority media.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}
}
