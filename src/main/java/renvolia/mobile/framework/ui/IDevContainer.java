package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDPanel;
import renvolia.mobile.framework.ICallBack;

/**
 * Device screen that holds the cells of one layout. create(cb) makes the screen and calls cb once
 * it exists; create2 then builds its panels.
 */
public interface IDevContainer
{
	void setLayout(Layout layout);

	ADDPanel getmainpanel();

	void create(ICallBack cb);

	void create2();

	void show();

	void showNotification(boolean show, String img);

	void showPreviousScreen();

	void endDialog(int id);

	void setTitle(String title);

	void showSync(boolean show);

	void redrawHeader();

	void showHome(boolean show);

	void showSlideMenu(boolean show);

	void addWatermark(String imgPath, float transparency);

	void showAdvancedSearch(boolean show);
}
