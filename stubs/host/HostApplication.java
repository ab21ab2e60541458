/*
 * The host's application object for every run of the app on Robolectric (named by
 * src/test/resources/robolectric.properties). The app's manifest names no application class, so
 * this is a plain Application that puts MediaStoreStub in place of Robolectric's own media store
 * before any of the app's code runs.
 */
package host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class HostApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}
}
