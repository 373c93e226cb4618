/*
 * Builds the view tree for either the main panel of a screen or the panel of one composite, and
 * exposes the vertical field manager that add() fills. The main constructor nests header, layout
 * title, scrolling body and footer inside a DrawerLayout whose side menu is locked closed. It then
 * wires the header buttons and hides all five of them, so later show* calls decide what appears.
 * The composite constructor makes the field manager its own root and leaves every header, body and
 * drawer field null. The header, title, footer, image and drawer methods therefore belong to the
 * main panel only.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;

import java.io.File;
import java.util.Vector;

/**
 * A panel of views. The main panel of a screen is a DrawerLayout holding the header (home, logo or
 * title, notification, advanced search, sync, side menu), the layout title, the scrolling body and
 * the footer, with the side menu as its drawer. A composite's panel is a vertical field manager.
 */
public class ADDPanel
{
	/**
	 * _root is the view callers attach to the activity; _fm is the vertical layout that add() and
	 * removeView() work on.
	 */
	private ADDContainer _container;
	private Activity _activity;
	private ViewGroup _root;
	private LinearLayout _fm;

	/**
	 * These are all set only by the main-panel constructor.
	 */
	private LinearLayout _header;
	private ImageView _home, _notification, _search, _sync, _sideMenu;
	private LinearLayout _titleHolder;
	private TextView _lytTitle, _footer;
	private RelativeLayout _body;
	private ScrollView _scroll;
	private ImageView _background, _watermark;
	private DrawerLayout _drawer;
	private ADDSlideMenu _slideMenu;

	/**
	 * The main panel of a screen, on the container's screen activity.
	 */
	public ADDPanel(int width, int height, int bgColor, int style, ADDContainer container)
	{
		_container = container;
		_activity = container.screen.getScreenActivity();

		_header = new LinearLayout(_activity);
		_header.setOrientation(LinearLayout.HORIZONTAL);
		_header.setGravity(Gravity.CENTER_VERTICAL);
		_header.setBackgroundColor(bgColor);
		// Padding is given in density-independent units and converted to pixels by dp().
		int pad = dp(4);
		_header.setPadding(pad, pad, pad, pad);
		_home = headerButton(ConstantString.Images.HOME_IMAGE, "Home");
		_titleHolder = new LinearLayout(_activity);
		_titleHolder.setGravity(Gravity.CENTER);
		_header.addView(_home);
		// A zero width with weight 1 gives the title holder all space left between Home and the
		// right-hand buttons, so a long title cannot push them off the header.
		_header.addView(_titleHolder, new LinearLayout.LayoutParams(0, dp(40), 1));
		_notification = headerButton(ConstantString.Images.NOTIFY_IMAGE, "Notifications");
		// Only the notification button gets a fixed id; the other header buttons have none.
		_notification.setId(ADDConstants.CustomR.id.CK_notifId());
		_search = headerButton(ConstantString.Images.ADVANCED_SEARCH, "Advanced search");
		_sync = headerButton(ConstantString.Images.SYNC_IMAGE, "Sync");
		_sideMenu = headerButton(ConstantString.Images.SIDE_MENU_DARK_IMAGE, "Menu");
		_header.addView(_notification);
		_header.addView(_search);
		_header.addView(_sync);
		_header.addView(_sideMenu);

		_lytTitle = new TextView(_activity);
		_lytTitle.setBackgroundColor(ADDConstants.COLOR.LYTHDR_BGCOLOR);
		_lytTitle.setTextColor(ADDConstants.COLOR.APPTITLECOLOR);
		_lytTitle.setGravity(Gravity.CENTER);
		_lytTitle.setPadding(pad, pad, pad, pad);
		// The layout title stays hidden until setLytTitle receives non-empty text.
		_lytTitle.setVisibility(View.GONE);

		_body = new RelativeLayout(_activity);
		_body.setBackgroundColor(ADDConstants.COLOR.GRID_BG);
		// Children of the RelativeLayout are drawn in the order added, so the background lies
		// under the watermark and both lie under the scrolling content.
		_background = backgroundImage();
		_watermark = backgroundImage();
		_body.addView(_background);
		_body.addView(_watermark);
		_scroll = new ScrollView(_activity);
		// Fill-viewport stretches the field manager to at least the visible height even when its
		// content is shorter.
		_scroll.setFillViewport(true);
		_fm = new LinearLayout(_activity);
		_fm.setOrientation(LinearLayout.VERTICAL);
		_scroll.addView(_fm, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_body.addView(_scroll, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_footer = new TextView(_activity);
		_footer.setBackgroundColor(ADDConstants.COLOR.APPFOOTERBGCOLOR);
		_footer.setTextColor(ADDConstants.COLOR.APPFOOTERCOLOR);
		_footer.setGravity(Gravity.CENTER);
		_footer.setVisibility(View.GONE);

		LinearLayout content = new LinearLayout(_activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(_header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(_lytTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the body take whatever height the header, layout title and
		// footer leave.
		content.addView(_body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(_footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_slideMenu = new ADDSlideMenu(_activity, container);
		_drawer = new DrawerLayout(_activity);
		_drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The START gravity on these params makes the side menu the drawer, 260dp wide, sliding in
		// from the leading edge.
		_drawer.addView(_slideMenu.getView(), new DrawerLayout.LayoutParams(dp(260), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		// The drawer starts locked closed, so it cannot be swiped open until showSlideMenu(true).
		_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		_root = new LinearLayout(_activity);
		_root.setBackgroundColor(bgColor);
		_root.addView(_drawer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Wiring comes last because it needs every header button to exist already.
		wireHeader();
	}

	/**
	 * The panel of one composite on the container's screen.
	 */
	public ADDPanel(ADDContainer container, int orientation)
	{
		// A composite panel has no header, drawer or body, so _root and _fm are the same view.
		_container = container;
		_activity = container.screen.getScreenActivity();
		_fm = new LinearLayout(_activity);
		_fm.setOrientation(LinearLayout.VERTICAL);
		_fm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_root = _fm;
	}

	public ViewGroup getRootFieldManager()
	{
		return _root;
	}

	public LinearLayout getFieldManager()
	{
		return _fm;
	}

	public RelativeLayout getLytBodyManager()
	{
		return _body;
	}

	public void add(View v)
	{
		// A view that already has a parent is detached first, since ViewGroup.addView throws when
		// given a child that has a parent; this lets a view move between panels.
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		_fm.addView(v);
	}

	public void removeView(View v)
	{
		_fm.removeView(v);
	}

	/**
	 * Shows the logo when it names an image, else the title.
	 */
	public void setTitle(String title, String logo, int eventId)
	{
		// The holder is cleared first, so each call replaces the previous logo or title instead of
		// adding another.
		_titleHolder.removeAllViews();
		int logoId = ADDUtil.getResource(logo);
		// A resource id of 0 means the logo did not resolve to an image, and the text title is
		// used instead; a null title shows as empty.
		if (logoId != 0)
		{
			ImageView iv = new ImageView(_activity);
			iv.setId(ADDConstants.CustomR.id.ImageTitleHeader());
			iv.setImageResource(logoId);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			_titleHolder.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			TextView tv = new TextView(_activity);
			tv.setText(title != null ? title : "");
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			_titleHolder.addView(tv);
		}
	}

	public void setFooter(String footer, String footerLogo, int eventId)
	{
		// A null or empty footer hides the bar entirely, so it takes no height.
		boolean show = footer != null && footer.length() > 0;
		_footer.setText(show ? footer : "");
		_footer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setLytTitle(String title)
	{
		boolean show = title != null && title.length() > 0;
		_lytTitle.setText(show ? title : "");
		_lytTitle.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public int getHeaderHeight()
	{
		// Returns 0 on a composite panel, and also before the header has been laid out.
		return _header != null ? _header.getHeight() : 0;
	}

	public void showNotification(boolean show, String img, int eventId)
	{
		// The image is swapped only when it resolves to a resource; otherwise the current image is
		// kept. Visibility follows show either way.
		if (show && img != null && ADDUtil.getResource(img) != 0)
			_notification.setImageResource(ADDUtil.getResource(img));
		_notification.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the sync button: the syncing image while a sync runs, else the one that starts it.
	 */
	public void setSyncProgress(boolean inProgress)
	{
		setImage(_sync, inProgress ? ConstantString.Images.SYNC_IN_PROGRESS : ConstantString.Images.SYNC_IMAGE);
		// While a sync runs the button is disabled so a second tap cannot start another, and the
		// side menu's sync entry is refreshed to match.
		_sync.setEnabled(!inProgress);
		_sync.setVisibility(View.VISIBLE);
		_slideMenu.refreshSyncView();
	}

	public void showHome(boolean show)
	{
		_home.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showSlideMenu(boolean show)
	{
		_sideMenu.setVisibility(show ? View.VISIBLE : View.GONE);
		// Hiding the menu button also locks the drawer closed, so the menu cannot be reached by
		// swiping either.
		_drawer.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void showAdvancedSearch(boolean show)
	{
		_search.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void addWatermark(String image, float transparency)
	{
		showImage(_watermark, image, transparency);
	}

	public void addDashBoardBGImage(String image, float transparency)
	{
		showImage(_background, image, transparency);
	}

	public void scrollfmToTop()
	{
		// A composite panel has no scroll view, so the call does nothing there.
		if (_scroll == null)
			return;
		// The scroll is posted so it runs after any pending layout of newly added content, which
		// would otherwise change the scroll range.
		_scroll.post(new Runnable()
		{
			public void run()
			{
				_scroll.scrollTo(0, 0);
			}
		});
	}

	private void wireHeader()
	{
		_home.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The home action starts from the current container, so the target depends on that
				// layout's event.
				goHome(_container);
			}
		});
		_sync.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				syncNow();
			}
		});
		_search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showFilterOptions();
			}
		});
		_sideMenu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (_drawer.isDrawerOpen(Gravity.START))
					_drawer.closeDrawer(Gravity.START);
				else
					_drawer.openDrawer(Gravity.START);
			}
		});
		// All five buttons start hidden whatever their images; show* and setSyncProgress make them
		// visible later.
		for (ImageView iv : new ImageView[] { _home, _notification, _search, _sync, _sideMenu })
			iv.setVisibility(View.GONE);
	}

	/**
	 * Back to the home of the container's event.
	 */
	static void goHome(ADDContainer container)
	{
		// On a layout of the master event the stack goes back to the app home; on any other event
		// it goes back to that event's home.
		if (container.getLayout().getEventId() == Application.getMasterEventId())
			Application.getTheLM().manageStackForRevertToHome();
		else
			Application.getTheLM().manageStackForRevertToEventHome();
	}

	/**
	 * Asks to sync now when the server can be reached, else says why not.
	 */
	static void syncNow()
	{
		// Static so the settings screen reuses it. When unconnected, the connection status message
		// is shown on the UI thread and no sync is requested.
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		if (!cs.isConnected())
			ADDConfirmation.showStatusOnUiThread(cs.msg);
		else
			Application.getTheVM().syncDataUser();
	}

	private void showFilterOptions()
	{
		// Walks the layout's cells in order and hands the filter request to the first one whose
		// composite has type 1 and a table-view device composite; the return stops the loop, and
		// with no match nothing happens.
		Vector cells = _container.getLayout().getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			Composite c = ((LayoutCell) cells.elementAt(i)).getComposite();
			if (c != null && c.getCompositeType() == 1 && c.getDevComposite() instanceof IDevTableView)
			{
				((IDevTableView) c.getDevComposite()).showFilterOptions();
				return;
			}
		}
	}

	private ImageView headerButton(String image, String description)
	{
		// Each header button is a 40dp square with 6dp padding; an image name that does not
		// resolve leaves it blank but still clickable.
		ImageView iv = new ImageView(_activity);
		iv.setContentDescription(description);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int pad = dp(6);
		iv.setPadding(pad, pad, pad, pad);
		setImage(iv, image);
		iv.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
		return iv;
	}

	private void setImage(ImageView iv, String image)
	{
		int id = ADDUtil.getResource(image);
		if (id != 0)
			iv.setImageResource(id);
	}

	private ImageView backgroundImage()
	{
		// Centre-crop fills the body and cuts off overflow; the view stays hidden until showImage
		// succeeds.
		ImageView iv = new ImageView(_activity);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setVisibility(View.GONE);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	/**
	 * The image is a drawable name or a local file.
	 */
	private void showImage(ImageView iv, String image, float alpha)
	{
		// A drawable resource name is tried first, then an existing local file path.
		Drawable d = null;
		int id = ADDUtil.getResource(image);
		if (id != 0)
			d = _activity.getResources().getDrawable(id);
		else if (image != null && new File(image).isFile())
			d = new BitmapDrawable(_activity.getResources(), BitmapFactory.decodeFile(image));
		if (d == null)
		{
			// When neither resolves, the problem is reported and the view is left as it was,
			// hidden if never shown.
			RenvoliaException.InnerException(new IllegalArgumentException("No image " + image));
			return;
		}
		iv.setImageDrawable(d);
		// The transparency is applied as the view's alpha, where 0 is invisible and 1 is opaque.
		iv.setAlpha(alpha);
		iv.setVisibility(View.VISIBLE);
	}

	private int dp(double v)
	{
		// Converts density-independent units to pixels through the device info, for example dp(40)
		// for each header button's size.
		return ADDApp.getTheApp().getDeviceInfo().getPxlFromDpi(v);
	}
}
