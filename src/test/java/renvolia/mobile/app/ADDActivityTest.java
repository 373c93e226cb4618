/*
 * Checks the launch activity in Robolectric: creating it shows the splash text and image, and a
 * resume while permissions are still unanswered cancels the starter of the earlier resume and
 * keeps a fresh one.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import renvolia.mobile.framework.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class ADDActivityTest
{
	@Test
	public void launchShowsTheSplashScreen()
	{
		// Only create runs, so the screen is checked before start or resume.
		ADDActivity activity = Robolectric.buildActivity(ADDActivity.class).create().get();
		View root = activity.findViewById(android.R.id.content);
		// AppDriver.views lists only visible views, in screen order, so these are the first shown
		// text and image.
		TextView text = AppDriver.views(root, TextView.class).get(0);
		ImageView image = AppDriver.views(root, ImageView.class).get(0);
		assertEquals("Please wait while the application loads...", text.getText().toString());
		assertNotNull(image.getDrawable());
		assertEquals(ADDUtil.getResource("splash"), Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
		// A non-zero id means the match above is against a real resource.
		assertTrue(ADDUtil.getResource("splash") != 0);
	}

	/** While the permissions are still asked, a second resume stops the starter of the first instead of leaving it ticking. */
	@Test
	public void aResumeBeforeThePermissionsAreAnsweredStopsTheEarlierStarter() throws Exception
	{
		// Clears the private static flag by reflection, so the activity behaves as if permissions
		// are not yet granted.
		AppDriver.setStatic(ADDApp.class, "_hasPermissions", false);
		ActivityController<ADDActivity> launch = Robolectric.buildActivity(ADDActivity.class).create().start().resume();
		// Kept before pause and resume replace the field with a new starter.
		Scheduler first = launch.get()._appStarter;
		launch.pause().resume();
		// The cancelled flag is private to Scheduler, so it is read by reflection.
		Field cancelled = Scheduler.class.getDeclaredField("_cancelled");
		cancelled.setAccessible(true);
		assertTrue(cancelled.getBoolean(first));
		assertFalse(cancelled.getBoolean(launch.get()._appStarter));
		// Stops the remaining starter so it does not keep running after the test.
		launch.get()._appStarter.cancel();
	}
}
