package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ADDActivityTest
{
	@Test
	public void launchShowsTheSplashScreen()
	{
		ADDActivity activity = Robolectric.buildActivity(ADDActivity.class).create().get();
		View root = activity.findViewById(android.R.id.content);
		TextView text = find(root, TextView.class);
		ImageView image = find(root, ImageView.class);
		assertEquals("Please wait while the application loads...", text.getText().toString());
		assertNotNull(image.getDrawable());
		assertEquals(ADDUtil.getResource("splash"), Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(ADDUtil.getResource("splash") != 0);
	}

	static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
