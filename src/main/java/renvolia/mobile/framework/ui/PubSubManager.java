package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Vector;

/**
 * Delivers an event published in a layout to its subscribers, as the layout's DAOLayoutPubSub
 * entries define them. An entry matches when its Event is the event and its PublisherOrdinal is
 * the publishing cell's ordinal (-1: the layout itself, which raises event 8 when it is shown).
 * A matching entry with a LayoutId above 0 loads that layout with the context; otherwise the cell
 * with ordinal SubscriberOrdinal is invoked with TransformEvent (8, load, when 0) and the context.
 *
 * The context is the load context given with the event when there is one. Otherwise it is one
 * LayoutContext: property ContextPropId (-1 when 0), prefill property TransformPropId, and as
 * value the event data, or else the publishing cell's value of property ContextPropId (-1: its
 * instance id; 2101: a search form's text, which a list takes as its search key).
 */
public class PubSubManager
{
	public static void Notify(Layout layout, int event, int pubOrdinal, Vector loadContext, String contextProp,
			String eventData, String publisherItem)
	{
		DAOLayout daoLayout = layout.getDAOLayout();
		if (daoLayout == null || daoLayout.PubSubs == null)
			return;
		for (int i = 0; i < daoLayout.PubSubs.length; i++)
		{
			DAOLayoutPubSub ps = daoLayout.PubSubs[i];
			if (ps == null || ps.Event != event)
				continue;
			if (ps.PublisherOrdinal != pubOrdinal)
				continue;
			try
			{
				Vector ctx = buildContext(layout, ps, pubOrdinal, loadContext, eventData);
				if (ps.LayoutId > 0)
				{
					Application.getTheLM().Load(ps.LayoutId, ctx, layout.getEventId());
				}
				else
				{
					int transform = ps.TransformEvent != 0 ? ps.TransformEvent : 8;
					invokeCell(layout, ps.SubscriberOrdinal, ctx, pubOrdinal, transform);
				}
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
				Trace.WriteError("PubSubManager.Notify", "event " + event + " of layout " + layout.getId() + ": " + e);
			}
		}
	}

	static Vector buildContext(Layout layout, DAOLayoutPubSub ps, int pubOrdinal, Vector loadContext, String eventData)
	{
		if (loadContext != null)
			return loadContext;
		Vector ctx = new Vector();
		int contextPropId = ps.ContextPropId != 0 ? ps.ContextPropId : -1;
		Object value = null;
		if (eventData != null && eventData.length() > 0)
		{
			value = eventData;
		}
		else
		{
			LayoutCell publisher = findCell(layout, pubOrdinal);
			if (publisher != null && publisher.getComposite() != null)
			{
				try
				{
					value = publisher.getComposite().getValue(Integer.toString(contextPropId));
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
		}
		ctx.addElement(new LayoutContext(contextPropId, ps.TransformPropId, value));
		return ctx;
	}

	static LayoutCell findCell(Layout layout, int ordinal)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			LayoutCell lc = (LayoutCell) cells.elementAt(i);
			if (lc.getLSCell() != null && lc.getLSCell().Ordinal == ordinal)
				return lc;
		}
		return null;
	}

	/**
	 * Cells whose condition failed at Show, or that have no composite, are skipped.
	 */
	static void invokeCell(Layout layout, int ordinal, Vector ctx, int pubOrdinal, int transform)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			LayoutCell lc = (LayoutCell) cells.elementAt(i);
			if (lc.getLSCell() == null || lc.getLSCell().Ordinal != ordinal)
				continue;
			if (layout._conditionEvaluations != null && i < layout._conditionEvaluations.length
					&& Boolean.FALSE.equals(layout._conditionEvaluations[i]))
				return;
			Composite comp = lc.getComposite();
			if (comp != null && comp.getDevComposite() != null)
				comp.Invoke(ctx, pubOrdinal, transform);
			return;
		}
	}
}
