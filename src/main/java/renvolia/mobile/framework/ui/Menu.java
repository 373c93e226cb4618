package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A menu composite. Style 1 is a tab bar, 2 a vertical list; every other style is a grid (the
 * dashboard), whose items also fill the screen's options menu. Items follow the menu's cells by
 * ordinal, or the item list order when the menu has no cells.
 */
public class Menu extends Composite
{
	Vector _items = null;

	public Menu()
	{
	}

	public Menu(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		Menu m = new Menu();
		m._daoADTComposite = _daoADTComposite;
		m._layout = layout;
		m._layoutCell = layoutCell;
		return m;
	}

	DAOADTMenu getMenu()
	{
		return (DAOADTMenu) _daoADTComposite.Meta;
	}

	public int getMenuStyle()
	{
		DAOADTMenu menu = getMenu();
		if (menu == null || menu.Menu == null)
			return 0;
		return menu.Menu.Style;
	}

	/**
	 * Builds fresh items every time, so visibility and counts are evaluated again.
	 */
	Vector buildItems()
	{
		Vector items = new Vector();
		DAOADTMenu menu = getMenu();
		if (menu == null || menu.menuItems == null)
			return items;
		Vector ordered = new Vector();
		DAOLayoutMenuCell[] cells = menu.Menu == null ? null : menu.Menu.Cells;
		if (cells != null && cells.length > 0)
		{
			DAOLayoutMenuCell[] sorted = cells.clone();
			Arrays.sort(sorted, new Comparator<DAOLayoutMenuCell>()
			{
				public int compare(DAOLayoutMenuCell a, DAOLayoutMenuCell b)
				{
					return Integer.compare(a.Ordinal, b.Ordinal);
				}
			});
			for (int i = 0; i < sorted.length; i++)
			{
				Object mi = menu.Items.get(Integer.toString(sorted[i].ItemId));
				if (mi != null)
					ordered.addElement(mi);
			}
		}
		else
		{
			for (int i = 0; i < menu.menuItems.length; i++)
				ordered.addElement(menu.menuItems[i]);
		}
		for (int i = 0; i < ordered.size(); i++)
		{
			DAOLayoutMenuItem mi = (DAOLayoutMenuItem) ordered.elementAt(i);
			String name = mi.Name == null ? "" : Application.getTheEL(_layout.getEventId()).GetCompositeString(mi.Name);
			MenuCellItem item = new MenuCellItem(mi.Id, mi.Type, mi.Data, name, mi.Image, mi.ImagePath);
			item._expressionSql = mi.ExpressionSql;
			item._countSql = mi.CountSql;
			item._cellVisible = mi.Visible;
			items.addElement(item);
		}
		return items;
	}

	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		IDevMenu devMenu = (IDevMenu) _devComposite;
		_items = buildItems();
		switch (getMenuStyle())
		{
			case 1:
				devMenu.createHorizontalMenu(_items, null);
				break;
			case 2:
				devMenu.createVerticalMenu(_items, null);
				break;
			default:
				devMenu.createGridMenu(_items, null);
				devMenu.createContextMenu(_items);
				break;
		}
		setLoadCompleted();
	}

	MenuCellItem findItem(String itemId)
	{
		if (_items == null)
			_items = buildItems();
		for (int i = 0; i < _items.size(); i++)
		{
			MenuCellItem item = (MenuCellItem) _items.elementAt(i);
			if (Integer.toString(item._itemId).equals(itemId))
				return item;
		}
		return null;
	}

	/**
	 * Opens a menu item chosen by its id, for a grid tap, a tab, the context and the options menu:
	 * type 17 loads the layout in its data; the device opens any other item (IDevMenu.openItem).
	 */
	public void notifyMenu(String itemId)
	{
		MenuCellItem item = findItem(itemId);
		if (item == null)
		{
			Trace.WriteInfo("Menu.notifyMenu", "no menu item " + itemId);
			return;
		}
		try
		{
			if (item._itemType == 17)
				Application.getTheLM().Load(Integer.parseInt(item._itemData.trim()), null, _layout.getEventId());
			else
				((IDevMenu) _devComposite).openItem(item._itemType, item._itemData);
		}
		catch (RenvoliaException e)
		{
			RenvoliaException.InnerException(e);
		}
		catch (NumberFormatException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public void New()
	{
	}

	/**
	 * Rebuilds a grid menu so its visibility and count badges follow the current data.
	 */
	public void Load(Cookie cookieObj, int instanceId)
	{
		setInstanceId(instanceId);
		int style = getMenuStyle();
		if (style != 1 && style != 2 && _devComposite != null)
		{
			_items = buildItems();
			((IDevMenu) _devComposite).createGridMenu(_items, null);
		}
	}

	public void Load2(Cookie cookieObj, String layouts)
	{
	}

	public void Reset()
	{
	}

	public String getValue(String key)
	{
		if ("-1".equals(key))
			return Integer.toString(getInstanceId());
		return null;
	}

	public void setValue(String key, String value)
	{
	}
}
