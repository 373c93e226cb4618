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
}
