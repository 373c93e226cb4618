package renvolia.mobile.app.ui;

import java.util.Vector;

/**
 * A device view that offers options-menu items (MenuCellItem) for the current selection.
 */
public interface IADDMenuProvider
{
	Vector GetContextMenuItems();
}
