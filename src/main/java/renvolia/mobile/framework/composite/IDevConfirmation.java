/*
 * Declares how messages reach the user. The two show overloads take options and a callback, are
 * tied to a composite view or a container, and return an int. Others show a status line, an
 * options dialog with optional custom action text, or a titled dialog with three labelled buttons,
 * each with its own callback.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevConfirmation {

    int show(String message, int options, ICallBack callback, IDevComposite view);
    int show(String message, int options, ICallBack callback, IDevContainer layout);
    void showStatus(String message);
    void showDialog(String message, int options, ICallBack callback);
    void showDialogWithActionCustomText(String message, int options, ICallBack callback,String[] customText);
    void showDialog(String title, String message, String positive, ICallBack positiveCallback, String negative, ICallBack negativeCallback, String neutral, ICallBack neutralCallback);


}
