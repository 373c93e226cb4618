package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOLayoutStaticCell;

import java.util.Vector;

/**
 * One cell of a layout and the composite it shows. The composite class follows the composite's
 * CompositeType: 1 TableView; 2 and 3 FormView, or Login when its group carries a login scheme
 * mapping; 4 Menu; 14 HTMLView; 15 CustomView; 18 the ad cell; anything else FormView.
 */
public class LayoutCell
{
	Layout _layout;
	DAOLayoutStaticCell _daoLSCell;
	Composite _composite;

	private LayoutCell()
	{
	}

	public LayoutCell(Layout layout, DAOLayoutStaticCell lsCell, DAOADTComposite daoADTComposite)
	{
		_layout = layout;
		_daoLSCell = lsCell;
		_composite = createComposite(layout, this, daoADTComposite);
	}

	static Composite createComposite(Layout layout, LayoutCell cell, DAOADTComposite dac)
	{
		if (dac == null || dac.Composite == null)
			return null;
		switch (dac.Composite.CompositeType)
		{
			case 1:
				return new TableView(layout, cell, dac);
			case 2:
			case 3:
				if (isLogin(dac))
					return new Login(layout, cell, dac);
				return new FormView(layout, cell, dac);
			case 4:
				return new Menu(layout, cell, dac);
			case 14:
				return new HTMLView(layout, cell, dac);
			case 15:
				return new CustomView(layout, cell, dac);
			case 18:
				return new AdComposite(layout, cell, dac);
			default:
				return new FormView(layout, cell, dac);
		}
	}

	/** A form is a login form when its group maps fields to login roles (user, password, device). */
	static boolean isLogin(DAOADTComposite dac)
	{
		if (!(dac.Meta instanceof DAOADTGroup))
			return false;
		DAOADTGroup group = (DAOADTGroup) dac.Meta;
		return group.LoginSchemeMapping != null && group.LoginSchemeMapping.length > 0;
	}

	public DAOLayoutStaticCell getLSCell()
	{
		return _daoLSCell;
	}

	public Composite getComposite()
	{
		return _composite;
	}

	public LayoutCell Clone(Layout layout)
	{
		LayoutCell lc = new LayoutCell();
		lc._layout = layout;
		lc._daoLSCell = _daoLSCell;
		lc._composite = _composite == null ? null : _composite.Clone(layout, lc);
		return lc;
	}

	public void createDevComposite(IDevContainer container)
	{
		if (_composite != null)
			_composite.createDevComposite(container);
	}

	public void Render(Vector loadContext)
	{
		if (_composite != null)
			_composite.Render(loadContext);
	}

	/**
	 * Publishes an event of this cell to its layout.
	 */
	public void Notify(int event, String contextProp, String eventData, String publisherItem)
	{
		_layout.Notify(event, _daoLSCell.Ordinal, null, contextProp, eventData, publisherItem);
	}

	/**
	 * The ad cell: its device view draws the rotating banner; Refresh redraws it.
	 */
	static class AdComposite extends Composite
	{
		AdComposite()
		{
		}

		AdComposite(Layout layout, LayoutCell cell, DAOADTComposite dac)
		{
			super(layout, cell, dac);
		}

		public Composite Clone(Layout layout, LayoutCell layoutCell)
		{
			AdComposite ad = new AdComposite();
			ad._daoADTComposite = _daoADTComposite;
			ad._layout = layout;
			ad._layoutCell = layoutCell;
			return ad;
		}

		public void Render(Vector loadContext)
		{
			super.Render(loadContext);
			setLoadCompleted();
		}

		public void New()
		{
		}

		public void Load(Cookie cookieObj, int instanceId)
		{
			if (_devComposite != null)
				_devComposite.Render();
		}

		public void Load2(Cookie cookieObj, String layouts)
		{
		}

		public void Reset()
		{
		}

		public String getValue(String key)
		{
			return null;
		}

		public void setValue(String key, String value)
		{
		}
	}
}
