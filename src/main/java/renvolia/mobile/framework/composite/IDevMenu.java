package renvolia.mobile.framework.composite;

import java.util.Vector;

/**
 * Device view of a Menu. Each create method receives the menu's MenuCellItem entries.
 */
public interface IDevMenu extends IDevComposite
{
	void createMenu();

	void createHorizontalMenu(Vector menuCellItems, int[] colorScheme);

	void createVerticalMenu(Vector menuCellItems, int[] colorScheme);

	void createGridMenu(Vector menuCellItems, int[] colorScheme);

	void createContextMenu(Vector menuCellItems);

	/**
	 * Opens a menu item that is not a layout: -100 the Facebook screen, -101 the Twitter screen, a
	 * geo: location the map options, anything else its data as a URL.
	 */
	void openItem(int itemType, String itemData);
}
