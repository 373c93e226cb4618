package renvolia.mobile.framework.common;

/**
 * One menu entry. _itemType 17 navigates to the layout whose id is in _itemData; -100 and -101
 * open the Facebook page or Twitter hashtags in _itemData; any other type opens a geo: location in
 * _itemData as map options, else _itemData as a URL.
 */
public class MenuCellItem
{
	public int _itemId;
	public int _itemType;
	public String _itemData;
	public String _itemName;
	public String _image;
	public String _imagePath;
	public String _expressionSql;
	public String _countSql;
	public boolean _cellVisible = true;

	public MenuCellItem(int itemId, int itemType, String itemData, String itemName, String image, String imagePath)
	{
		_itemId = itemId;
		_itemType = itemType;
		_itemData = itemData;
		_itemName = itemName;
		_image = image;
		_imagePath = imagePath;
	}
}
