/*
 * Extends the composite contract with form operations: building title, title-image and per-field
 * controls, and creating or setting section and composite headers. Field values are set, reset,
 * validated or removed by property name, and errors are shown per field. init receives the offline
 * flag, a count, and whether there is data and a tracker image before controls are built.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevFormView extends IDevComposite {
    void show();

    void createControlForTitle(String tpImgFile, boolean DrawDownTp);

    /**
     * One call carries all that a field control needs: caption, type, property name, active and
     * data flags, a draw-down flag, length, enum options, an integer range, image bytes, the
     * mandatory flag, and two strings.
     */
    void createControl(String caption, int type, String propName, boolean IsActive,
                       boolean HasData, boolean DrawDown, int len, EnumOption[] enumOptions, IntRange rng, int[] bytes, boolean mandatory, String tp, String text);
    void createControlForTitleImage(String imgname,int parentSize,int[] imgFileBytes,boolean IsImg);
    void createControlForTitleFields();
    void createSectionHeader(String text);
    void setSectionHeader(String title, String field, String value);
    void setCompositeHeader(String title);
    void createCompositeHeader();
    void createHeaderText();
    void addActionPanel();
    String getValue(String propName);
    void setValue(String propName, String val);
    void setTrackColor(DAOInstanceData rec, int pos);
    /**
     * Values can be set as text or as bytes. This four-argument form adds an int array and a flag
     * beside the byte content.
     */
    void setValue(String propName, byte[] val, int[] imgs, boolean bytes);
    void setValue(String propName, byte[] val);
    void makeTitleHeaderVisible();
    String getFormattedDateValueForSave(String propName);
    void resetValue(String propName);
    void showError(String fieldName, String error);
    boolean removeField(String propName, String fromThe);
    void init(boolean IsOffline, int count, boolean hasData, boolean hasTrkrImage);
    boolean validateEmail(String val);
    void setFirstFieldStyle (String type);
}
