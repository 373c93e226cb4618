/*
 * GetContainer builds a screen from colours, title, logos, footer, callback and layout. Composites
 * and table views are then made inside such a container by type. The other getters hand out
 * config, confirmations, utilities and the terms screen, and ResetEventStore works by event id.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * Makes the device objects behind the framework's screens, composites and services.
 */
public interface IDevFactory
{
	IDevContainer GetContainer(int bodyColour, int titleColour, String title, String logo, int footerColour, String footer,
			String footerlogo, ICallBack cb, Layout layout);

	IDevComposite GetComposite(IDevContainer container, int compositeType);

	IDevComposite GetTableView(IDevContainer container, int compositeType);

	IDevConfig GetConfig();

	IDevConfirmation GetConfirmation();

	IDevUtil GetUtil();

	IDevTAndC GetTermsnConditions();

	void ResetEventStore(int eventId);
}
