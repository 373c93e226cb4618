/*
 * Declares the operations each composite view offers the framework: building its main and action
 * panels, redrawing, reading and writing values by column name, and tracking a dirty flag. It also
 * covers validating fields, collecting record data, and adding, hiding, removing or hinting
 * actions, links and headers. The form and table view contracts extend it.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevComposite {
    void createPanel(IDevContainer containerView, int orientation);
    void createActionPanel(IDevContainer containerView);

    void Render(); //re-draw
    void refreshListItem();

    void setComposite(Composite comp);
    void setValue(String columnName, String display);

    String getValue(String columnName);

    boolean isDirty();
    void setDirty(boolean dirty);

    /**
     * The fromSave flag lets the caller tell the view whether the record is being gathered for a
     * save.
     */
    DAOInstanceData getInstanceData(boolean fromSave);

    void redrawActions();

    void AddHorScrollViews();
    void SetScrollHdrText(String strText);

    boolean validateFields();

    void hideAction(int actionId);
    void showActionHint(String hintText, String hintKey);
    /**
     * Restores hidden actions, with one action id excluded from the restore.
     */
    void unHideActions(int excludeActionId);
    void removeAction(int actionId, int actionEventId);
    void addLink(String actionText);
    void addActionTop(String actionText, int actionId, int eventId, String icon);
    void addActionBottom(String actionText, String actionType, int actionId, int compId, String hiddenVal);
    void addAction(String fieldKey, String actionText, int actionId);
    void addHeader(String text, String dataColVal);
}
