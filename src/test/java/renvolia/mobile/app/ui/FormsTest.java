package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import renvolia.mobile.app.AppDriver;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

/**
 * The guest form, its web page, the floor plan, navigation and the ad cell,
 * each through LayoutManager.Load of its layout in the launched app, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FormsTest
{
	server.Main _srv;
	final AppDriver _app = new AppDriver();

	@Before
	public void startServer() throws Exception
	{
		_srv = AppDriver.startServer();
	}

	/** Ends the screens as the app's process end would, so the next test starts clean. */
	@After
	public void stop()
	{
		_app.finishAll();
		_srv.stop();
	}

	/** Launches the app and waits for its first screen (the sign-in layout on the first launch). */
	void launch() throws Exception
	{
		_app.launch().waitFor(() -> Application.getTheLM() != null && active() != -1, 60000);
		Dialog d = AppDriver.dialog();
		if (d != null)
			d.dismiss();
	}

	void waitFor(BooleanSupplier done, long ms) throws InterruptedException
	{
		_app.waitFor(done, ms);
	}

	void settle(long ms) throws InterruptedException
	{
		_app.settle(ms, ms);
	}

	/** Loads a layout of the master event as a menu tap does and waits until it is active and loaded. */
	Layout load(int layoutId, Vector ctx) throws Exception
	{
		Application.getTheLM().Load(layoutId, ctx, 1);
		waitFor(() -> active() == layoutId && Application.getTheLM().getActiveLayout().getContainer() != null, 20000);
		settle(600);
		return Application.getTheLM().getActiveLayout();
	}

	static int active()
	{
		Layout l = Application.getTheLM().getActiveLayout();
		return l == null ? -1 : l.getId();
	}

	<T extends View> List<T> views(Class<T> type)
	{
		return AppDriver.views(_app.top().getWindow().getDecorView(), type);
	}

	boolean shows(String text)
	{
		return AppDriver.find(_app.top().getWindow().getDecorView(), text) != null;
	}

	static Composite composite(Layout l, int ordinal)
	{
		for (Object o : l.getLayoutCells())
			if (((LayoutCell) o).getLSCell().Ordinal == ordinal)
				return ((LayoutCell) o).getComposite();
		return null;
	}

	// ---- the jobs ----

	@Test
	public void guestFormSavesChecksAndNavigates() throws Exception
	{
		launch();
		_app.signIn("demo", "demo123");
		Layout l = load(40000010, null);
		Composite form = composite(l, 0);

		// New: the fields are empty; an empty mandatory field and a wrong e-mail are refused
		_app.click("New");
		List<EditText> e = _app.edits();
		assertEquals(3, e.size());
		e.get(0).setText("Hal Jones");
		_app.click("Save");
		assertTrue(AppDriver.toast(), AppDriver.toast().contains("mandatory") && AppDriver.toast().contains("E-mail"));
		assertEquals(0, AppDriver.rows("SELECT * FROM Guest WHERE Name = 'Hal Jones'").size());
		e.get(1).setText("hal.example.org");
		_app.click("Save");
		assertEquals("Invalid e-mail address", String.valueOf(e.get(1).getError()));
		assertEquals(0, AppDriver.rows("SELECT * FROM Guest WHERE Name = 'Hal Jones'").size());

		// Save: the row is in the store, marked for forward sync, and the form shows the saved record
		e.get(1).setText("hal@example.org");
		assertTrue(form.isDirty());
		_app.click("Save");
		List<String[]> saved = AppDriver.rows("SELECT Id, Email FROM Guest WHERE Name = 'Hal Jones'");
		assertEquals(1, saved.size());
		assertEquals("hal@example.org", saved.get(0)[1]);
		String id = saved.get(0)[0];
		List<String[]> fwd = AppDriver.rows(AppDriver.rows("SELECT cForwardSyncSQL FROM MCSyncObject WHERE cObjectType = 40001").get(0)[0]);
		assertTrue(fwd.stream().anyMatch(r -> r[0].equals(id)));
		waitFor(() -> id.equals(form.getValue("-1")), 5000);
		assertFalse(form.isDirty());

		// Cancel brings back the saved values
		_app.edits().get(2).setText("Unsaved Co");
		_app.click("Cancel");
		waitFor(() -> _app.edits().get(2).getText().length() == 0, 5000);

		// Mode 2 asks first, then the server registers the guest (server data) and answers its message
		_app.click("Register at the desk");
		assertNotNull(AppDriver.dialog());
		_app.click("OK");
		waitFor(() -> String.valueOf(AppDriver.toast()).contains("Hal Jones is registered"), 5000);

		// Mode 1: the web page opens with the guest's id as its context; Back returns to the form
		_app.click("About guests");
		waitFor(() -> active() == 40000020, 5000);
		settle(500);
		Layout page = Application.getTheLM().getActiveLayout();
		assertEquals(id, composite(page, 0).getValue("-1"));
		WebView web = views(WebView.class).get(0);
		assertEquals(_srv.getBaseUrl() + "/guests.html", shadowOf(web).getLastLoadedUrl());
		_app.top().onBackPressed();
		waitFor(() -> active() == 40000010 && shows("Delete"), 5000);

		// Delete empties the form (the layout's pub/sub starts a new record) and removes the row
		_app.click("Delete");
		waitFor(() -> AppDriver.rows("SELECT * FROM Guest WHERE Id = " + id).isEmpty(), 5000);
		settle(500);
		assertEquals("-1", form.getValue("-1"));

		// Change Password opens 12000835; unmatched passwords are refused by the server's answer
		_app.click("Change Password");
		waitFor(() -> active() == 12000835, 5000);
		settle(500);
		_app.edits().get(0).setText("demo123");
		_app.edits().get(1).setText("newpass1");
		_app.edits().get(2).setText("newpass2");
		_app.click("Change Password");
		waitFor(() -> String.valueOf(AppDriver.toast()).contains("Passwords do not match"), 5000);
		_app.edits().get(2).setText("newpass1");
		_app.click("Change Password");
		waitFor(() -> String.valueOf(AppDriver.toast()).contains("Your password has been changed"), 5000);
	}

	@Test
	public void floorPlanLoadsTheDownloadedSvgAndThePageLogsInAgain() throws Exception
	{
		launch();
		Layout l = load(40000022, null);
		assertEquals("The map is being downloaded for first time use, please try again after a few moments. Thank you.", AppDriver.toast());
		String svg = _srv.getBaseUrl() + "/floorplan.svg";
		waitFor(() -> Application.getTheDM().getDownloadStatus(svg) == 2, 10000);
		_app.top().onBackPressed();
		settle(800);
		load(40000022, null);
		WebView web = views(WebView.class).get(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:/") && url.endsWith(".svg"));
		assertTrue(new java.io.File(Application.getTheDM().getDownloadedPath(svg)).length() > 100);

		// re-login with the stored login data: a good one stores the new token, a stale one is refused
		renvolia.mobile.framework.ui.HTMLView page = (renvolia.mobile.framework.ui.HTMLView) composite(Application.getTheLM().getActiveLayout(), 0);
		Application.getTheConfigMgr().setValue(5, "{\"DataList\":[{\"Id\":2300006,\"Value\":\"demo\"},{\"Id\":2300008,\"Value\":\"wrong\"}]}", 1);
		page.Login();
		waitFor(() -> String.valueOf(AppDriver.toast()).contains("Invalid user name or password"), 5000);
		Application.getTheConfigMgr().setValue(5, "{\"DataList\":[{\"Id\":2300006,\"Value\":\"guest\"},{\"Id\":2300008,\"Value\":\"guest123\"}]}", 1);
		Application.setUserToken("", 1);
		page.Login();
		waitFor(() -> Application.getUserToken(1).length() > 0, 5000);
	}

	@Test
	public void adCellRotatesTwoAdsAndATapOpensItsLinkAndIsAudited() throws Exception
	{
		launch();
		Layout l = load(40000050, null);
		waitFor(() -> views(ImageView.class).stream()
				.anyMatch(v -> String.valueOf(v.getContentDescription()).matches("CoolAir Systems|GreenHeat Pumps")), 5000);
		ImageView ad = views(ImageView.class).stream()
				.filter(v -> String.valueOf(v.getContentDescription()).matches("CoolAir Systems|GreenHeat Pumps")).findFirst().get();
		String first = String.valueOf(ad.getContentDescription());
		composite(l, 0).Refresh(null);
		settle(300);
		String second = String.valueOf(ad.getContentDescription());
		assertTrue(first + " then " + second, !first.equals(second) && second.matches("CoolAir Systems|GreenHeat Pumps"));
		composite(l, 0).Refresh(null);
		settle(300);
		assertEquals(first, String.valueOf(ad.getContentDescription()));

		_app.outside.clear();
		ad.performClick();
		settle(800);
		String link = first.startsWith("CoolAir") ? "https://www.example.com/coolair" : "https://www.example.com/greenheat";
		assertTrue(_app.outside.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && link.equals(String.valueOf(i.getData()))));
		String id = first.startsWith("CoolAir") ? "401" : "402";
		waitFor(() -> !AppDriver.rows("SELECT ActionId FROM AuditLog WHERE ObjectType = '20012' AND ObjectInstance = '" + id + "'").isEmpty(), 5000);

		// the social headers use the class-3 ad
		assertEquals(403, Application.getTheAM(1).GetPtAd()._AdvertiserID);
		// an ad's third and fourth images come from cImageURL3 and cImageURL4
		StoreMgr.getDevStore(1).execRawSql("UPDATE Advertisement SET cImageURL3 = ?, cImageURL4 = ? WHERE cId = 403",
				new Vector<String>(java.util.Arrays.asList("./ads/partner3.png", "./ads/partner4.png")), null);
		Application.getTheAM(1).Init(1);
		assertEquals("./ads/partner3.png", Application.getTheAM(1).GetPtAd()._ImageURL3);
		assertEquals("./ads/partner4.png", Application.getTheAM(1).GetPtAd()._ImageURL4);
	}

	@Test
	public void localActionAndHome() throws Exception
	{
		launch();
		_app.signIn("guest", "guest123");
		load(12002367, null);
		load(40000010, null);
		_app.click("Pause auto sync");
		waitFor(() -> "Periodic sync disabled".equals(AppDriver.toast()), 5000);
		assertFalse(Application.isAutoSyncEnabled());

		View home = views(ImageView.class).stream()
				.filter(v -> "Home".equals(String.valueOf(v.getContentDescription()))).findFirst().get();
		home.performClick();
		waitFor(() -> active() == 12002367 && !shows("Pause auto sync"), 10000);
	}

	@Test
	public void choosingAnEventDownloadsItsStoreAndSwitchingGoesBackToTheList() throws Exception
	{
		launch();
		_app.signIn("demo", "demo123");
		load(12001314, null);
		waitFor(() -> shows("BEE ASHRAE Winter Conference") && shows("BEE ASHRAE Building Performance Summit"), 5000);
		android.widget.ListView lv = views(android.widget.ListView.class).get(0);
		int row = 0;
		while (row < lv.getCount() - 1 && AppDriver.views(lv.getAdapter().getView(row, null, lv), TextView.class).stream()
				.noneMatch(t -> t.getText().toString().contains("Winter")))
			row++;
		lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, lv.getItemIdAtPosition(row));
		waitFor(() -> active() == 40000060 && shows("Open this event"), 5000);
		settle(500);
		assertEquals("2", composite(Application.getTheLM().getActiveLayout(), 0).getValue("-1"));
		_app.click("Open this event");
		waitFor(() -> Application.getTheLM().getActiveLayout().getEventId() == 2, 30000);
		assertTrue(StoreMgr.checkDataBaseFileExistence(2));
		assertEquals(Application.getHomeLayoutId(2), active());

		Application.switchEvent();
		waitFor(() -> active() == 12001314, 10000);
	}
}
