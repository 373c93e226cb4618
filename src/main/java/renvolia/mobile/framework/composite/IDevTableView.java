/*
 * Extends the composite contract for list views. init takes a column count, a JSON config and
 * flags for paging, the action pane, date ranges and month view, and show then receives the row
 * data as a Vector with a callback. Other members manage headers, page info, the selected row,
 * section counts, filter options and the text shown when empty.
 */
package renvolia.mobile.framework.composite;

import android.view.View;

import renvolia.mobile.framework.common.FieldInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

public interface IDevTableView extends IDevComposite
{
    public void init(int columnCount, JSONObject config, boolean hasMore, boolean showActionPane, boolean isDateRange, boolean hasMonthView);
    public void show(Vector data, Object callback);
    public void setHeaders(FieldInfo[] fieldInfoCollection);
    public void setPageInfo(boolean hasPrevios, boolean hasNext);
    public void setSelectedListItem(View item);

    void refresh();

    void refreshListRow();

    /**
     * The setter and getter pair keeps track of the selected row by its index.
     */
    void setSelectedRowIndex(int index);
    int getSelectedRowIndex();

    public String getValue(String fieldName);

    void RenderListViewAction();

    void setCurrentAgendaDate(String date);

    void setSelection(int i);

    void refreshListItemData(Vector masterData, Object selectedVal);

    void reset();

    public void setSectionCount(Hashtable hashtable);
    public void refreshList();
    public String getSectionForNextPage();
    public Object[] getValues();

    public void showFilterOptions();
    public void resetData();
    public void setEmptyString(String s);
}
