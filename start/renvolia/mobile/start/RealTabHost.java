package renvolia.mobile.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tab bar: getTabWidget() is null until the host is in an
 * activity's window, addTab puts the indicator into the host instead of its TabWidget, and its TabSpec
 * shadow keeps the indicator and content to itself. These shadows replace nothing, so the real TabHost,
 * TabSpec and TabWidget run as on a device (robolectric.properties registers them for the start and
 * the tests).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
}
