/*
 * CommMgr turns a named web method plus an argument array into a request and runs it. The public
 * entry points use ServiceHelper to resolve the web method into a service path, a parameter-name
 * list and a return type, and reject argument arrays of the wrong length. The request builders
 * then produce a CommRequest whose JSON body holds a "context" object and one entry per parameter
 * name. ThreadMgr runs that request, or the synchronous path calls Run directly on the caller's
 * thread. A "Reader.asmx/RunFilter2" call whose filter is allowed offline and held locally becomes
 * a FilterRequestLocal instead, and a builder that finds no connection returns null.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.util.Base64;
import renvolia.mobile.framework.serialization.DAORenvoliaContext;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CommMgr {
	// Public interface
	public static void init() {
		ServiceHelper.init();
	}
	/**
	 * Shorthand for the full overload with a null call context and secure set to false.
	 */
	public static ExecutionContext execute(boolean showProgress, Cookie cookie, String webMethod, INotify notify, Object[] param) throws Exception {
		return execute(showProgress, cookie, null, webMethod, notify, false, param);
	}
	/**
	 * Slide-menu counterpart of the shorthand above: null call context and secure false, but the
	 * notifier type is INotifyForSlideMenu.
	 */
	public static ExecutionContext executeForSlideMenu(boolean showProgress, Cookie cookie, String webMethod, INotifyForSlideMenu notify, Object[] param) throws Exception {
		return executeForSlideMenu(showProgress, cookie, null, webMethod, notify, false, param);
	}
	/**
	 * The caller gives the parameter names and return type directly, so there is no ServiceHelper
	 * lookup and no offline filter diversion; a name list of length 2 with three arguments throws
	 * before any request is built.
	 */
	public static ExecutionContext execute(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		if(pmList.length != param.length)
			throw new Exception("Incorrect number of WebParams");
		return executeInternal(showProgress, cookie, invokeCallContext, methodName, pmList, retType, notify, secure, param);
	}
	/**
	 * Main asynchronous path: a filter run that can be answered locally is diverted first, and
	 * everything else goes through the argument-count check to executeInternal.
	 */
	public static ExecutionContext execute(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, INotify notify, boolean secure, Object[] param) throws Exception {
		String methodName = ServiceHelper.getServiceName(webMethod);
		// compareTo returning 0 means exact string equality; RunFilter2 is the only service given
		// the local-filter check here.
		if(methodName.compareTo("Reader.asmx/RunFilter2") == 0) {
			// For this service the first argument must be a DAOFilterRunInfo, otherwise the cast
			// throws ClassCastException.
			DAOFilterRunInfo ri = (DAOFilterRunInfo)param[0];
			int filterid = ri.FilterId;
			// Both conditions must hold: the filter id, as a decimal string, is allowed offline,
			// and the offline helper reports the filter as local.
			if (Application.AllowOffline(Integer.toString(filterid)) && Application.getTheOfflineHelper().IsLocal(filterid)) {
				String rettype = ServiceHelper.getServiceReturnType(webMethod);
				// The argument array is passed both as the parameter list and as the params, and
				// this branch returns before the count check below.
				return executeLocalFilterInternal(showProgress, cookie, invokeCallContext, methodName, param, rettype, notify, secure, param);
			}
		}
		String[] pmList = ServiceHelper.getServiceParamList(webMethod);
		String rettype = ServiceHelper.getServiceReturnType(webMethod);
		if(pmList.length != param.length)
			throw new Exception("Incorrect number of WebParams");
		return executeInternal(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, notify, secure, param);
	}
	/**
	 * Same lookup and count check as execute, but with no local-filter branch; it dispatches
	 * through ThreadMgr.ExecuteForSlideMenu.
	 */
	public static ExecutionContext executeForSlideMenu(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, INotifyForSlideMenu notify, boolean secure, Object[] param) throws Exception {
		String methodName = ServiceHelper.getServiceName(webMethod);
		String[] pmList = ServiceHelper.getServiceParamList(webMethod);
		String rettype = ServiceHelper.getServiceReturnType(webMethod);
		if(pmList.length != param.length)
			throw new Exception("Incorrect number of WebParams");
		return executeInternalForSlideMenu(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, notify, secure, param);
	}
	public static ExecutionContext executeForUploadFile(boolean showProgress, Cookie cookie, String webMethod, INotify notify, String fileName, String filetype, byte[] data) throws Exception {
		String methodName = ServiceHelper.getServiceName(webMethod);
		String[] pmList = ServiceHelper.getServiceParamList(webMethod);
		String rettype = ServiceHelper.getServiceReturnType(webMethod);
		// The check is on filetype, not fileName, and ignores case: ".JPG" passes, while
		// "image/png" fails because it does not end with ".png".
		if (!(filetype.toLowerCase().endsWith(".png") || filetype.toLowerCase().endsWith(".jpg"))) {
			throw new Exception("File type should be among png, jpg");
		}
		CommRequest r = getRequestForUploadImage(cookie, methodName, pmList, rettype, fileName, filetype, notify, data);
		// A null request, meaning no connection, gives a null ExecutionContext and nothing is
		// queued.
		return r != null ? ThreadMgr.Execute(showProgress, cookie, notify, r) : null;		
	}

	/**
	 * When connected, this does the usual lookup and count check and then asks the VM to sync one
	 * object id instead of sending a request. It returns null whether connected or not.
	 */
	private static ExecutionContext updateFromServer(boolean showProgress, Object cookie, String invokeCallContext, String webMethod, INotify notify, boolean secure, Object[] param, int objectID) throws Exception {
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		if (cs.isConnected()) {
			String methodName = ServiceHelper.getServiceName(webMethod);
			String[] pmList = ServiceHelper.getServiceParamList(webMethod);
			String rettype = ServiceHelper.getServiceReturnType(webMethod);
			if(pmList.length != param.length)
				throw new Exception("Incorrect number of WebParams");
			
			// The cookie parameter is typed Object and is cast to Cookie; the copy keeps the same
			// event id and is tagged with a "server update" extra.
			Cookie c_here = new Cookie((Cookie) cookie, ((Cookie) cookie).getEventId());
			c_here.addExtra("server update", "server update");
			// syncDataOnAction takes an array, so the single id is wrapped in a one-element
			// Integer array.
			Integer[] objectIds = new Integer[1];
			objectIds[0] = new Integer(objectID);
			Application.getTheVM().syncDataOnAction(objectIds, notify, c_here); 
		}
		return null;
	}

	/**
	 * Always runs a local filter with a fixed service path and return type "DAOIDM"; pmList[0]
	 * must be a decimal id, for example "42" gives 42, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public static ExecutionContext executeCF(boolean showProgress, Cookie cookie, String invokeCallContext, String[] pmList, INotify notify, boolean secure, Object[] param) throws Exception {
		String methodName = "Reader.asmx/RunFilter2";
		int filterid = Integer.parseInt(pmList[0]);	
		String rettype = "DAOIDM";
		return executeInternalLocalFilter2(showProgress, cookie, invokeCallContext, methodName, filterid, param, rettype, notify, secure, param);
	}
		
	/**
	 * Runs a local action request; the argument array stands in for the parameter list, and the
	 * given pmList is passed no further.
	 */
	public static ExecutionContext executeCL(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String rettype, INotify notify, boolean secure, Object[] param) throws Exception {
		return executeInternalCL(showProgress, cookie, invokeCallContext, methodName, param, rettype, notify, secure, param);
	}
	
	/**
	 * Blocking variant that returns the Response itself instead of an ExecutionContext.
	 */
	public static Response executeSynchronous(boolean showProgress, Cookie cookie, String webMethod, Object[] param) throws Exception {
		return executeSynchronous(showProgress, cookie, null, webMethod, false, param);
	}
	/**
	 * Mirrors the asynchronous execute, including the local RunFilter2 diversion, but every branch
	 * ends in a direct Run on the calling thread.
	 */
	private static Response executeSynchronous(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, boolean secure, Object[] param) throws Exception {
		String methodName = ServiceHelper.getServiceName(webMethod);
		{
			if(methodName.compareTo("Reader.asmx/RunFilter2") == 0)
			{
				DAOFilterRunInfo ri = (DAOFilterRunInfo)param[0];
				int filterid = ri.FilterId;
				if (Application.AllowOffline(Integer.toString(filterid)) && Application.getTheOfflineHelper().IsLocal(filterid))
				{
					String rettype = ServiceHelper.getServiceReturnType(webMethod);
					return executeLocalFilterSynchronousInternal(showProgress, cookie, invokeCallContext, methodName, param, rettype, secure, param);
				}
			}
		}
		
		String[] pmList = ServiceHelper.getServiceParamList(webMethod);
		String rettype = ServiceHelper.getServiceReturnType(webMethod);
		
		if(pmList.length != param.length) {
			throw new Exception("Incorrect number of WebParams");
		}
		return executeSynchronousInternal(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, secure, param);
	}

	// Implementation
	private static Response executeSynchronousInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, boolean secure, Object[] param) throws Exception {
		// No notifier is given here because the caller receives the Response from Run directly.
		CommRequest r = getRequest(cookie, invokeCallContext, methodName, pmList, retType, null, secure, param);
		return r != null 
			? r.Run()
			: null;
	}
	/**
	 * Builds the request and queues it through ThreadMgr; a null request short-circuits to null.
	 */
	private static ExecutionContext executeInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		CommRequest r = getRequest(cookie, invokeCallContext, methodName, pmList, retType, notify, secure, param);
		return r != null 
			? ThreadMgr.Execute(showProgress, cookie, notify, r)
			: null;
	}
	private static ExecutionContext executeInternalForSlideMenu(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotifyForSlideMenu notify, boolean secure, Object[] param) throws Exception {
		CommRequest r = getRequestForSlideMenu(cookie, invokeCallContext, methodName, pmList, retType, notify, secure, param);
		return r != null 
			? ThreadMgr.ExecuteForSlideMenu(showProgress, cookie, notify, r)
			: null;
	}
	/**
	 * Checks the connection, fills a DAORenvoliaContext from the cookie, and serialises each
	 * argument under its parameter name. It returns null when offline.
	 */
	private static CommRequest getRequest(Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		
		if (!cs.isConnected())
		{
			try {
				// context 5 gets no request and no offline message
				if (Integer.parseInt(cookie.getContext1()) == 5)
				{
					return null;
				}
			}
			catch (Exception ex)
			{
				// ignore
			}
			
			Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
			return null;
		}
		
		

		// The endpoint is the configured base URL, a slash, then the service path, for example
		// base + "/Reader.asmx/RunFilter2".
		String baseUrl = Application.getTheConfig().getUrl();
		String url = baseUrl + "/" + methodName;

		DAORenvoliaContext context = new DAORenvoliaContext();
		// Create Renvolia context
		{
			// The session token is looked up per event id, so calls for different events can carry
			// different sessions.
			context.SessionGUID = Application.getUserToken(cookie.getEventId());
			context.ProfileGUID = "0";
			context.InvokeCallContext = invokeCallContext;
			context.Cookie = cookie;
			context.EventId = cookie.getEventId();
			// The schema version is fetched only for a positive event id on an initialised
			// application; if the lookup fails, the context keeps its default value.
			if (cookie.getEventId() > 0 && Application.isInitialized())
			{
				try
				{
					int sv = StoreMgr.schemaVersionForEvent(cookie.getEventId());
					context.SchemaVersion = sv;
				}
				catch (Exception ex)
				{
					// ignore error
				}
			}
		}
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("context", context.toJSON());
			// The loop runs over the name list, so it depends on the callers' check that param has
			// the same length.
			for(int i = 0; i < pmList.length; ++i) {
				Object o;
				// A null argument becomes JSONObject.NULL, so its key is still present in the
				// body.
				if(param[i] == null) {
					o = JSONObject.NULL;
				} else if(param[i] instanceof IWebRequestParam) {
					o = ((IWebRequestParam)param[i]).toJSON();
				} else if(param[i] instanceof IWebRequestParam[]) {
					JSONArray ja = new JSONArray();
					IWebRequestParam[] paramArray = (IWebRequestParam[])param[i];
					for(int j = 0; j < paramArray.length; ++j)
						ja.put(paramArray[j].toJSON());
					o = ja;
				} else if(param[i] instanceof Object[]) {
					JSONArray ja = new JSONArray();
					Object[] objArray = (Object[])param[i];
					for(int j = 0; j < objArray.length; ++j)
						ja.put(objArray[j]);
					o = ja;
				} else
					o = param[i];
				jsonObject.put(pmList[i], o);
			}
		}
		catch (JSONException e)
		{
			// The JSONException is handed to RenvoliaException.InnerException, and callers see
			// only a generic "Invalid parameter".
			RenvoliaException.InnerException(e);
			throw new Exception("Invalid parameter");
		}
		// The request's cookie is a new one made from the endpoint URL and the event id; the
		// caller's cookie travels only inside the context JSON.
		CommRequest r = new CommRequest(new Cookie(url, cookie.getEventId()), retType, jsonObject, notify);
		return r;
	}
	
	
	/**
	 * Same connection check and context as getRequest, but the body carries the file instead of
	 * named parameters.
	 */
	private static CommRequest getRequestForUploadImage(Cookie cookie, String methodName, String[] pmList, String retType, String fileName, String fileType, INotify notify, byte[] data) throws Exception {
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		
		if (!cs.isConnected())
		{
			try {
				// context 5 gets no request and no offline message
				if (Integer.parseInt(cookie.getContext1()) == 5)
				{
					return null;
				}
			}
			catch (Exception ex)
			{
				// ignore
			}
			
			Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
			return null;
		}
		
		

		String baseUrl = Application.getTheConfig().getUrl();
		String url = baseUrl + "/" + methodName;

		DAORenvoliaContext context = new DAORenvoliaContext();
		// Create Renvolia context
		{
			context.SessionGUID = Application.getUserToken(cookie.getEventId());
			context.ProfileGUID = "0";
			// No call context is passed in here, so it is set to an empty string.
			context.InvokeCallContext = "";
			context.Cookie = cookie;
			context.EventId = cookie.getEventId();
			// Unlike getRequest, this does not check Application.isInitialized before asking for
			// the schema version.
			if (cookie.getEventId() > 0)
			{
				try
				{
					int sv = StoreMgr.schemaVersionForEvent(cookie.getEventId());
					context.SchemaVersion = sv;
				}
				catch (Exception ex)
				{
					// ignore error
					
				}
			}
		}
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("context", context.toJSON());

			// The whole byte array is Base64-encoded into one string, so the body grows to about
			// four thirds of the file size.
			String filedata = Base64.encode(data);
			jsonObject.put("file", filedata);
			JSONArray ja = new JSONArray();
			// The fileinfo array order is type first, then name.
			ja.put(fileType);
			ja.put(fileName);
			
			jsonObject.put("fileinfo", ja);
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
			throw new Exception("Invalid parameter");
		}
		// The extra true argument is the only difference from the other builders' CommRequest
		// construction.
		CommRequest r = new CommRequest(new Cookie(url, cookie.getEventId()), retType, jsonObject, notify, true);
		return r;
	}
	
	
	/**
	 * Identical in body to getRequest, except that it takes an INotifyForSlideMenu and, like the
	 * upload builder, skips the isInitialized check.
	 */
	private static CommRequest getRequestForSlideMenu(Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotifyForSlideMenu notify, boolean secure, Object[] param) throws Exception {
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		
		if (!cs.isConnected())
		{
			try {
				// context 5 gets no request and no offline message
				if (Integer.parseInt(cookie.getContext1()) == 5)
				{
					return null;
				}
			}
			catch (Exception ex)
			{
				// ignore
			}
			
			Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
			return null;
		}
		
		

		String baseUrl = Application.getTheConfig().getUrl();
		String url = baseUrl + "/" + methodName;

		DAORenvoliaContext context = new DAORenvoliaContext();
		// Create Renvolia context
		{
			context.SessionGUID = Application.getUserToken(cookie.getEventId());
			context.ProfileGUID = "0";
			context.InvokeCallContext = invokeCallContext;
			context.Cookie = cookie;
			context.EventId = cookie.getEventId();
			// Only a positive event id triggers the schema version lookup here.
			if (cookie.getEventId() > 0)
			{
				try
				{
					int sv = StoreMgr.schemaVersionForEvent(cookie.getEventId());
					context.SchemaVersion = sv;
				}
				catch (Exception ex)
				{
					// ignore error
				}
			}
		}
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("context", context.toJSON());
			for(int i = 0; i < pmList.length; ++i) {
				Object o;
				if(param[i] == null) {
					o = JSONObject.NULL;
				} else if(param[i] instanceof IWebRequestParam) {
					o = ((IWebRequestParam)param[i]).toJSON();
				} else if(param[i] instanceof IWebRequestParam[]) {
					JSONArray ja = new JSONArray();
					IWebRequestParam[] paramArray = (IWebRequestParam[])param[i];
					for(int j = 0; j < paramArray.length; ++j)
						ja.put(paramArray[j].toJSON());
					o = ja;
				} else if(param[i] instanceof Object[]) {
					JSONArray ja = new JSONArray();
					Object[] objArray = (Object[])param[i];
					for(int j = 0; j < objArray.length; ++j)
						ja.put(objArray[j]);
					o = ja;
				} else
					o = param[i];
				jsonObject.put(pmList[i], o);
			}
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
			throw new Exception("Invalid parameter");
		}
		CommRequest r = new CommRequest(new Cookie(url, cookie.getEventId()), retType, jsonObject, notify);
		return r;
	}
	/**
	 * Builds a local filter request with no notifier and runs it on the calling thread.
	 */
	private static Response executeLocalFilterSynchronousInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, boolean secure, Object[] param) throws Exception {
		IRunnable r = new FilterRequestLocal(cookie, methodName, retType, pmList, null, cookie.getEventId());
		return r != null 
			? r.Run()
			: null;
	}
	
	/**
	 * Local counterpart of executeInternal: ThreadMgr runs the FilterRequestLocal with the
	 * caller's notifier.
	 */
	private static ExecutionContext executeLocalFilterInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		IRunnable r = new FilterRequestLocal(cookie, methodName, retType, pmList, notify, cookie.getEventId());
		
		return ThreadMgr.Execute(showProgress, cookie, notify, r);
	}
	
	public static ExecutionContext executeInternalLocalFilter2(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, int filterid, Object[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		// This constructor takes the filter id directly instead of the cookie; executeCF got that
		// id from the name list.
		IRunnable r = new FilterRequestLocal(methodName, retType, pmList, notify, filterid, cookie.getEventId());
		return ThreadMgr.Execute(showProgress, cookie, notify, r);
	}
	
	public static ExecutionContext executeInternalCL(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, INotify notify, boolean secure, Object[] param) throws Exception {
		// The action runs locally, and the cookie supplies only the event id to the request.
		IRunnable r = new ActionRequestLocal(methodName, retType, pmList, notify, cookie.getEventId());
		return ThreadMgr.Execute(showProgress, cookie, notify, r);
	}
}
