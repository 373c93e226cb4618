/*
 * Wraps an ADDMainScreen as the framework's container. Construction stores the header and footer
 * data and starts the screen with the callback. create2 later builds the main panel, sets its
 * title and footer from the layout's event id, and adds the panel and its drawer to the screen.
 * Most other methods forward to the main panel or the screen. Some skip the work while the panel
 * is still null, and some header controls are skipped for three fixed layout ids.
 */
package renvolia.mobile.app.ui;

import android.support.v4.widget.DrawerLayout;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Vector;

public class ADDContainer implements IDevContainer
{
	ADDMainScreen screen = new ADDMainScreen(this);
	public ADDPanel _mainpanel;
	public ADDSlideMenu _slideMenu;
	String _title;
	String _logo;
	String _footer;
	String _footerlogo;
	Layout _layout;
	Vector _loadContext;

	public ADDContainer(int bodyColour, int titleColour, String title, String logo, int footerColour, String footer,
			String footerlogo, ICallBack cb, Layout layout)
	{
		_title = title;
		_logo = logo;
		_footer = footer;
		_footerlogo = footerlogo;
		_layout = layout;
		// The fields must be set before create(cb), because create2 reads the title, logo, footer
		// and layout from them.
		create(cb);
	}

	public void setSlideMenu(ADDSlideMenu slideMenu)
	{
		_slideMenu = slideMenu;
	}

	@Override
	public void setLayout(Layout layout)
	{
		_layout = layout;
	}

	public Layout getLayout()
	{
		return _layout;
	}

	/**
	 * Needs create2 to have run, because _mainpanel is null until then; showNotification and
	 * addWatermark have the same requirement.
	 */
	public void addPanel(ADDPanel UIPanel)
	{
		_mainpanel.add(UIPanel.getRootFieldManager());
	}

	public void addAdsPanel(ADDPanel _panel)
	{
	}

	@Override
	public ADDPanel getmainpanel()
	{
		return _mainpanel;
	}

	public void remove()
	{
	}

	@Override
	public void create(ICallBack cb)
	{
		screen.create(cb);
	}

	@Override
	public void create2()
	{
		// create a base panel to hold all the others
		_mainpanel = new ADDPanel(-1, -1, 0xff444444, 0, this);    

		_mainpanel.setTitle(_title, _logo, _layout.getEventId());
		_mainpanel.setFooter(_footer, _footerlogo, _layout.getEventId());
		screen.addView(_mainpanel.getRootFieldManager());
		// The root view's first child must be a DrawerLayout, or the cast throws.
		screen.addDrawerView(((DrawerLayout)_mainpanel.getRootFieldManager().getChildAt(0)));
		
	}
	
	@Override
	public void show()
	{
		screen.show();
	}

	@Override
	public void showNotification(boolean show, String img)
	{
		_mainpanel.showNotification(show, img, _layout.getEventId());
	}

	@Override
	public void showPreviousScreen()
	{
		screen.showPreviousScreen();
	}

	@Override
	public void endDialog(int id)
	{
        ((ADDScreenActivity)screen.getScreenActivity()).endDialog(id);
	}

    @Override
    public void setTitle(String lytHdr) {

        if (_mainpanel != null)
            _mainpanel.setLytTitle(lytHdr);

    }

    @Override
    public void showSync(boolean show) {
    	// For these three layout ids the sync indicator and the slide menu are left untouched.
    	// showHome and showSlideMenu skip the same ids.
    	if(12000584==getLayout().getId() || 12001154 == getLayout().getId() || 12001155 == getLayout().getId())
    	{
    		
    	}
    	else{
    		if (_mainpanel != null)
    			_mainpanel.setSyncProgress(!show);
    		if(_slideMenu != null)
    			_slideMenu.refreshSyncView();
    	}
        
    }

    @Override
    public void redrawHeader() {
        if (_mainpanel  != null) {
            _mainpanel.setTitle(_title, _logo, _layout.getEventId());
        }
    }

    @Override
    public void showHome(boolean showHome) {
    	if(12000584==getLayout().getId() || 12001154 == getLayout().getId() || 12001155 == getLayout().getId())
    	{
    		
    	}
    	else{
    		if(_mainpanel != null)
    			_mainpanel.showHome(showHome);
    	}
        
    }
    @Override
    public void showSlideMenu(boolean showSlideMenu) {
    	if(12000584==getLayout().getId() || 12001154 == getLayout().getId() || 12001155 == getLayout().getId())
    	{
    		
    	}
    	else{
    		if(_mainpanel != null)
    			_mainpanel.showSlideMenu(showSlideMenu);
    	}
        
    }

    @Override
    public void addWatermark(String imgPath, float transparency) {
        _mainpanel.addWatermark(imgPath, transparency);
    }
    
    @Override
	public void showAdvancedSearch(boolean showAdvancedSearch) {
    	if(_mainpanel!=null)
    		_mainpanel.showAdvancedSearch(showAdvancedSearch);
	}
}
