/*
 * Robolectric tests that launch the fullscreen screen through the launcher intent, feed it
 * simulated GPS fixes, press its save and load buttons, and check the alert dialogs, the saved
 * file, the status text and the navigation intent. Each test calls start first, because that sets
 * the shared location manager and activity controller that fix and the assertions rely on.
 */
package za.co.talrira.findmytent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
	/**
	 * Set by start; fix and the listener-count checks need start to have run first.
	 */
	private LocationManager gps;
	/**
	 * Kept so a test can drive the lifecycle after startup, as with destroy.
	 */
	private ActivityController<FullscreenActivity> screen;

	/** Starts the app as the launcher does, with the GPS provider on or off. */
	private Activity start(boolean gpsOn) {
		Context app = RuntimeEnvironment.getApplication();
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveActivity(launch, 0);
		// Fails if the manifest's launcher entry resolves to any other activity.
		assertEquals(FullscreenActivity.class.getName(), found.activityInfo.name);
		launch.setClassName(app, found.activityInfo.name);
		// setup runs the activity through create, start and resume, so the listener registration
		// and the GPS dialog happen here.
		screen = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
		return screen.get();
	}

	private void fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		shadowOf(gps).simulateLocation(location);
		// Idling the main looper delivers the queued location callback before the test goes on to
		// its assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private void assertDialog(String title, String message) {
		// Only the most recent dialog is inspected; earlier ones in the same test are not checked.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(title, dialog.getTitle().toString());
		assertEquals(message, dialog.getMessage().toString());
	}

	private String saved(Activity activity) throws Exception {
		File file = new File(activity.getFilesDir(), "FINDMYTENT");
		// A missing file yields null, which lets tests assert that nothing was saved.
		return file.exists() ? Files.readString(file.toPath()) : null;
	}

	private String text(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void launcherStartsTheScreenAndWarnsWhenGpsIsOff() {
		Activity activity = start(false);
		assertNotNull(activity.findViewById(R.id.textView));
		assertNotNull(activity.findViewById(R.id.save));
		assertNotNull(activity.findViewById(R.id.load));
		assertDialog("Location Settings", "It appears your GPS is not enabled. Please enable it.");
		assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
		screen.destroy();
		// Destroying the screen is expected to remove the one listener it registered.
		assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
	}

	@Test
	public void accurateFixIsSavedAndReplacesTheLastOne() throws Exception {
		Activity activity = start(true);
		fix(1.5, 2.5, 3);
		click(activity, R.id.save);
		fix(-33.92517, 18.42423, 10);
		click(activity, R.id.save);
		// The second save replaces the first fix, stored as latitude, an x, then longitude.
		assertEquals("-33.92517x18.42423", saved(activity));
		assertDialog("Location Saved", "Go have fun. We know how to get you back!");
	}

	@Test
	public void inaccurateFixIsRefusedThenLiveAccuracyShowsUntilASave() throws Exception {
		Activity activity = start(true);
		// An accuracy of 10.5 sits just over the 10 m limit, so the save is refused.
		fix(-33.92517, 18.42423, 10.5f);
		click(activity, R.id.save);
		assertDialog("GPS Low Accuracy", "Your GPS has not acquired an accurate lock on your position yet. Please wait until the accuracy is 10m or below and retry.");
		assertNull(saved(activity));
		fix(-33.92517, 18.42423, 4.6f);
		// An accuracy of 4.6 is shown as 5m, so the displayed value is rounded rather than
		// truncated.
		assertEquals("Accuracy: 5m", text(activity));
		click(activity, R.id.save);
		fix(-33.92517, 18.42423, 4.6f);
		// After a save, later fixes leave the status text empty.
		assertEquals("", text(activity));
	}

	@Test
	public void saveWithoutAFixOrWithGpsSwitchedOffAsksForGps() {
		Activity activity = start(true);
		click(activity, R.id.save);
		assertDialog("Location Settings", "Please give your GPS a few seconds to get a lock on your position.");
		fix(-33.92517, 18.42423, 4);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Idling lets the provider-disabled change reach the activity before the second click.
		shadowOf(Looper.getMainLooper()).idle();
		click(activity, R.id.save);
		assertDialog("Location Settings", "It appears your GPS is not enabled. Please enable it.");
	}

	@Test
	public void takeMeBackStartsWalkingNavigationToTheSavedSpot() {
		Activity activity = start(true);
		fix(-33.92517, 18.42423, 4);
		click(activity, R.id.save);
		click(activity, R.id.load);
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The mode=w parameter requests walking directions to the saved coordinates.
		assertEquals("google.navigation:q=-33.92517,18.42423&mode=w", navigation.getDataString());
		assertEquals("com.google.android.apps.maps", navigation.getPackage());
	}

	@Test
	public void takeMeBackWithNothingSavedSaysSo() {
		Activity activity = start(true);
		click(activity, R.id.load);
		assertDialog("Location Not Saved", "You have not saved your location yet.");
		// With nothing saved, no navigation activity may be started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
