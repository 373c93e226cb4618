/*
 * Builds the Android objects the framework asks for: screen containers, composites chosen by type
 * number, tables, the config, confirmations, the terms and conditions object and the util. The
 * util is created once per factory and shared; every other getter returns a new object on each
 * call. ResetEventStore works on disk, removing an event's database so its store is rebuilt.
 */
package renvolia.mobile.app;

import android.database.sqlite.SQLiteDatabase;

import renvolia.mobile.app.ui.ADDAdView;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.app.ui.ADDFormView;
import renvolia.mobile.app.ui.ADDHTMLView;
import renvolia.mobile.app.ui.ADDList;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * Makes the Android objects behind the framework's screens, composites and services.
 */
public class ADDFactory implements IDevFactory
{
	/**
	 * ADDApp creates one factory in onCreate, so every GetUtil caller gets this same ADDDevUtil.
	 */
	private IDevUtil _util = new ADDDevUtil();

	public IDevContainer GetContainer(int bodyColour, int titleColour, String title, String logo, int footerColour, String footer,
			String footerlogo, ICallBack cb, Layout layout)
	{
		return new ADDContainer(bodyColour, titleColour, title, logo, footerColour, footer, footerlogo, cb, layout);
	}

	/**
	 * 1 list, 2 and 3 forms, 4 menu, 14 HTML page, 15 custom view, 18 ad; any other type is shown as
	 * a form.
	 */
	public IDevComposite GetComposite(IDevContainer container, int compositeType)
	{
		// Types 2 and 3 have no case of their own; they reach the default with the type passed on,
		// so ADDFormView can tell them apart.
		switch (compositeType)
		{
			case 1:
				return new ADDList(container);
			case 4:
				return new ADDMenu(container);
			case 14:
				return new ADDHTMLView(container, compositeType);
			case 15:
				return new ADDCustomView(container, compositeType);
			case 18:
				return new ADDAdView(container, compositeType);
			default:
				return new ADDFormView(container, compositeType);
		}
	}

	public IDevComposite GetTableView(IDevContainer container, int compositeType)
	{
		// compositeType is not used; every table is an ADDTable.
		return new ADDTable(container);
	}

	public IDevConfig GetConfig()
	{
		// ADDConfig keeps no state and finds the event's store on each call, so a new instance per
		// call behaves like any other.
		return new ADDConfig();
	}

	public IDevConfirmation GetConfirmation()
	{
		return new ADDConfirmation();
	}

	public IDevUtil GetUtil()
	{
		return _util;
	}

	public IDevTAndC GetTermsnConditions()
	{
		return new ADDTAndCActivity.TermsAndConditions();
	}

	/**
	 * Deletes the event's database file, so the event starts from a fresh store when it is chosen
	 * again.
	 */
	public void ResetEventStore(int eventId)
	{
		try
		{
			// The path comes from the event id as a string; deleteDatabase also removes the
			// journal files, and a failure is logged rather than thrown.
			SQLiteDatabase.deleteDatabase(ADDConstants.Path.getDBPath(Integer.toString(eventId)));
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
}
