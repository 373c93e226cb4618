package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

/**
 * A composite whose view is a device component: 1 the code scanner, 2 the sync settings panel.
 * The component is the composite data value "ComponentId", or else the composite's Style.
 */
public class CustomView extends Composite
{
	public CustomView()
	{
	}

	public CustomView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		CustomView cv = new CustomView();
		cv._daoADTComposite = _daoADTComposite;
		cv._layout = layout;
		cv._layoutCell = layoutCell;
		return cv;
	}

	public int GetComponentId()
	{
		return getCDValue("ComponentId", _daoADTComposite.Composite.Style);
	}

	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		((IDevCustomView) _devComposite).showView(this);
		setLoadCompleted();
	}

	public void New()
	{
		setInstanceId(-1);
	}

	/**
	 * The instance the view is opened for. What it captures (a scanned lead) is tied to it: the
	 * layout data 1200007203 and 1200007207 take the composite's object type and the instance.
	 */
	public void Load(Cookie cookieObj, int instanceId)
	{
		setInstanceId(instanceId);
		Application.getTheLM().setData(1200007203, Integer.toString(_daoADTComposite.Composite.Type));
		Application.getTheLM().setData(1200007207, Integer.toString(instanceId));
	}

	public void Load2(Cookie cookieObj, String layouts)
	{
	}

	public void Reset()
	{
	}

	/**
	 * "-1" is the instance id; any other key is the value the device view holds (the scanned
	 * code).
	 */
	public String getValue(String key)
	{
		if ("-1".equals(key))
			return Integer.toString(getInstanceId());
		return _devComposite == null ? null : _devComposite.getValue(key);
	}

	/**
	 * The data the device view holds (the scanned record), or an empty record when it has none.
	 */
	protected DAOInstanceData getInstanceData(boolean getAll)
	{
		DAOInstanceData data = _devComposite == null ? null : _devComposite.getInstanceData(getAll);
		return data != null ? data : super.getInstanceData(getAll);
	}

	public void setValue(String key, String value)
	{
		if ("-1".equals(key))
		{
			setInstanceId(Integer.parseInt(value));
			return;
		}
		if (_devComposite != null)
			_devComposite.setValue(key, value);
	}
}
