package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;

import java.util.Hashtable;

/**
 * The table of web methods: for each key the code passes to CommMgr, the service path (appended
 * to the server's base URL), the names under which the arguments are sent, and the name of the
 * type the reply is built into (see JSONSerializer).
 */
public class ServiceHelper
{
	static class ServiceInfo
	{
		String _name;
		String[] _params;
		String _returnType;

		ServiceInfo(String name, String[] params, String returnType)
		{
			_name = name;
			_params = params;
			_returnType = returnType;
		}
	}

	private static final String ACTION_RETURN_TYPE = "DAOOpResult";

	private static Hashtable _services = null;

	public static synchronized void init()
	{
		if (_services != null)
			return;

		Hashtable h = new Hashtable();

		add(h, "EZREADER_RUN_FILTER", "Reader.asmx/RunFilter2", new String[] { "runInfo" }, "DAOIDM");
		add(h, "EZREADER_LOGIN", "Reader.asmx/Login", new String[] { "loginData", "appKey" }, "DAOAuthResult");
		add(h, "EZREADER_LOGIN_ANONYMOUS", "Reader.asmx/LoginAnonymous", new String[] { "layoutId", "appKey", "deviceId" }, "DAOAuthResult");
		add(h, "EZREADER_REGISTER_LOGIN", "Reader.asmx/RegisterLogin", new String[] { "registerData", "layoutId", "appKey", "deviceId" }, "DAOAuthResult");

		add(h, "CU_REGISTER_MOBILE_DEVICE", "ClientUpdate.asmx/RegisterMobileDevice", new String[] { "deviceId" }, "Integer");
		add(h, "CU_GET_MCSCHEMA", "ClientUpdate.asmx/GetMCSchema", new String[] { "schemaVersion" }, "DAOInstanceData");
		add(h, "CU_GET_MODIFIED_LAYOUTS", "ClientUpdate.asmx/GetModifiedLayouts", new String[] { "layoutIds", "timestamps" }, "DAOADTLayout");
		add(h, "CU_GET_MODIFIED_OBJECTS_INFO", "ClientUpdate.asmx/GetModifiedObjectsInfo", new String[] { "objectTypes", "timestamps" }, "Integer");
		add(h, "CU_GET_MODIFIEDOBJECTS_TS", "ClientUpdate.asmx/GetModifiedObjectsTS", new String[] { "objectType", "timestamp" }, "DAOInstanceData");
		add(h, "CU_GET_MOBJECTS_ID", "ClientUpdate.asmx/GetObjectsById", new String[] { "objectType", "instanceId", "timestamp" }, "DAOInstanceData");
		add(h, "CA_FORWARDSYNC", "ClientAction.asmx/ForwardSync", new String[] { "data" }, "DAOInstanceData");
		add(h, "CU_EMAILMYTOTEBAG", "ClientUpdate.asmx/EmailMyToteBag", new String[] { "email", "data" }, "DAOOpResult");
		add(h, "CU_EMAILALLFROMMYMEETING", "ClientUpdate.asmx/EmailAllFromMyMeeting", new String[] { "email", "data" }, "DAOOpResult");
		add(h, "CU_GET_EVENT_STORE", "ClientUpdate.asmx/GetEventStore", new String[] { "eventId" }, "DAOOpResult");
		add(h, "CU_UPLOAD_FILE2", "ClientUpdate.asmx/UploadFile2", new String[] { "file", "fileinfo" }, "String");

		_services = h;
	}

	private static void add(Hashtable h, String key, String name, String[] params, String returnType)
	{
		h.put(key, new ServiceInfo(name, params, returnType));
	}

	private static ServiceInfo get(String key)
	{
		if (_services == null)
			init();
		ServiceInfo info = (ServiceInfo) _services.get(key);
		if (info == null)
			throw new IllegalArgumentException("Unknown web method " + key);
		return info;
	}

	public static String getServiceName(String key)
	{
		return get(key)._name;
	}

	public static String[] getServiceParamList(String key)
	{
		return get(key)._params;
	}

	public static String getServiceReturnType(String key)
	{
		return get(key)._returnType;
	}

	/**
	 * A mode-2 action names its own web method: "<ServiceName>/<MethodName>", with ".asmx"
	 * added to a service name that has no extension ("Reader" gives "Reader.asmx/<MethodName>").
	 */
	public static String getServiceName(DAOAction action)
	{
		String service = action.ServiceName;
		if (service == null || service.length() == 0 || service.equals("null"))
			return action.MethodName;
		if (service.endsWith("/"))
			service = service.substring(0, service.length() - 1);
		if (service.indexOf('.') == -1)
			service = service + ".asmx";
		return service + "/" + action.MethodName;
	}

	/**
	 * An action sends one argument, chosen by the composite action's Context (Composite.java
	 * 976-1020): "data" for instance data (1, 2, 4), "id" for the instance id (3), "rows" for the
	 * selected rows (5), "param" otherwise.
	 */
	public static String[] getServiceParamList(DAOCompositeAction compaction)
	{
		String name;
		switch (compaction != null ? compaction.Context : 0)
		{
			case 1:
			case 2:
			case 4:
				name = "data";
				break;
			case 3:
				name = "id";
				break;
			case 5:
				name = "rows";
				break;
			default:
				name = "param";
				break;
		}
		return new String[] { name };
	}

	public static String getServiceReturnType(DAOCompositeAction compaction)
	{
		return ACTION_RETURN_TYPE;
	}
}
