/*
 * Turns JSON text from web responses into typed response objects selected by a type-name string.
 * constructObjectFromWebResponse parses the text, unwraps an inner "d" object when present and
 * passes it to constructObject, which picks a class for the name, lets the new instance fill
 * itself through fromJSON and returns it. constructVector and constructArray run constructObject
 * on each object element of a JSON array and keep other elements as stored. JSON errors are
 * reported through RenvoliaException.InnerException and turn into null instead of propagating.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.common.FilterConditionQuery;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JSONSerializer 
{
	
	
	
	 public static Object constructObjectFromWebResponse(String src, String type)
	 {
		
		Object result = null;
		
		try
		{
			
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Entering constructObjectFromWebResponse " + type);
			
			// Malformed text throws JSONException here, which the catch below turns into a null
			// result.
			JSONObject json = new JSONObject(src);
			
			
			// unwrap the "d" envelope when present
			Object d = json.opt("d");
			// opt yields null only when the key is absent; a "d" that is present but not an object
			// makes getJSONObject throw, so the whole call returns null.
			if (d != null)
				json = json.getJSONObject("d");
			
			// The type name passes through unchanged, so an unknown name ends in null unless the
			// record is tagged as an OpResponse.
			result = constructObject(json, type);
			
			
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + type);
		}
		catch (JSONException je)
		{
			// The failure is handed to InnerException and traced; callers get the same null as for
			// an unknown type and cannot tell the two apart.
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + type);
			return null;
		}
		
		return result;
	 }
	 
	 
	 
	 /**
	  * Builds a Vector in array order: each element that is a JSON object becomes
	  * constructObject(element, type), and any other element is kept as opt returns it. Example:
	  * [{...}, "x"] with "DAOAction" gives a DAOAction followed by the string "x". A null from
	  * constructObject is still added, so the size always equals arr.length().
	  */
	 public static Vector constructVector(JSONArray arr, String type)
	 {
		int s = arr.length();
		Vector v = new Vector(s);
		 
		for (int i =0; i < s; i++)
		{
			JSONObject json = arr.optJSONObject(i);
			Object obj = null;
			
			if (json != null)
				obj = constructObject(json, type);
			else obj = arr.opt(i);
			
			v.addElement(obj);
		}
		
		return v;
	 }
	 
	 
	 
	 /**
	  * Works like constructVector but returns an array whose component type matches the name, so
	  * callers can cast it, for example to DAOAction[]. "DAOIDM" maps to DAOInstanceData[], while
	  * constructObject returns idm.getInner() for that name; names not listed fall back to
	  * Object[].
	  */
	 public static Object[] constructArray(JSONArray arr, String type)
	 {
		int s = arr.length();
		Object[] a = null;
		 
		if (type.equals("DAOIDM"))
			a = new DAOInstanceData[s];
		else if (type.equals("RD"))
			a = new DAORD[s];
		else if (type.equals("DAOInstanceData"))
			a = new DAOInstanceData[s];
		else if (type.equals("DAOPropertyData"))
			a = new DAOPropertyData[s];
		else if (type.equals("DAOADTLayout"))
			a = new DAOADTLayout[s];
		else if (type.equals("DAOADTComposite"))
			a = new DAOADTComposite[s];
		else if (type.equals("DAOADTGroup"))
			a = new DAOADTGroup[s];
		else if (type.equals("DAOADTGroupProperty"))
			a = new DAOADTGroupProperty[s];
		else if (type.equals("DAOConstraint"))
			a = new DAOConstraint[s];
		else if (type.equals("DAOConstraintRange"))
			a = new DAOConstraintRange[s];
		else if (type.equals("DAOConstraintEnum"))
			a = new DAOConstraintEnum[s];
		else if (type.equals("DAOConstraintDimension"))
			a = new DAOConstraintDimension[s];
		else if (type.equals("DAOADTMenu"))
			a = new DAOADTMenu[s];
		else if (type.equals("DAOLayoutMenuItem"))
			a = new DAOLayoutMenuItem[s];
		else if (type.equals("DAOLayoutMenuCell"))
			a = new DAOLayoutMenuCell[s];
		else if (type.equals("DAOLayout"))
			a = new DAOLayout[s];
		else if (type.equals("DAOLayoutDynamicCell"))
			a = new DAOLayoutDynamicCell[s];
		else if (type.equals("DAOLayoutPubSub"))
			a = new DAOLayoutPubSub[s];
		else if (type.equals("DAOLayoutStaticCell"))
			a = new DAOLayoutStaticCell[s];
		else if (type.equals("DAOComposite"))
			a = new DAOComposite[s];
		else if (type.equals("DAOCompositeAction"))
			a = new DAOCompositeAction[s];
		else if (type.equals("DAOCompositeData"))
			a = new DAOCompositeData[s];
		else if (type.equals("DAOAction"))
			a = new DAOAction[s];
		else if (type.equals("DAOActionProperty"))
			a = new DAOActionProperty[s];
		else if (type.equals("DAOLoginSchemeMapping"))
			a = new DAOLoginSchemeMapping[s];
		else if (type.equals("DAOAuthResult"))
			a = new DAOAuthResult[s];
		else if (type.equals("DAOAdData"))
			a = new DAOAdData[s];
		else if (type.equals("String"))
			a = new String[s];
		else if (type.equals("Integer"))
			a = new Integer[s];
		else if (type.equals("DAOADTPropError"))
			a = new DAOADTPropError[s];
		else if (type.equals("DAOADTPollQuestion"))
			a = new DAOADTPollQuestion[s];
		else if (type.equals("DAOADTPollOption"))
			a = new DAOADTPollOption[s];
		else if (type.equals("FilterCondition"))
			a = new FilterCondition[s]; 
		else if (type.equals("FilterConditionOption"))
			a = new FilterConditionOption[s]; 
		else if (type.equals("FilterConditionQuery"))
			a = new FilterConditionQuery[s]; 
		else a = new Object[s];
		
		for (int i = 0; i < s; i++)
		{
			JSONObject json = arr.optJSONObject(i);
			Object obj = null;
			
			if (json != null)
				obj = constructObject(json, type);
			else obj = arr.opt(i);
			
			// Storing into a typed array needs each element to match its component type; a raw
			// string or number stored into a DAO-typed array raises ArrayStoreException.
			a[i] = obj;
		}
		
		return a;
	 }
	 
	 
	 

	 /**
	  * Picks an IWebResponseParam for the record, fills it from the JSON and returns it. The
	  * "__type" test runs first, so a record tagged as an OpResponse becomes a DAOOpResponse built
	  * with the requested name, whatever that name is.
	  */
	 public static Object constructObject(JSONObject json, String type)
	 {
		try {
			IWebResponseParam result = null;
			boolean bIDM = false;
			
			// optString gives an empty string when "__type" is missing, so the equals test below
			// never sees null.
			String recordType = json.optString("__type");
			
			if (recordType.equals("Renvolia.Web.Common.OpResponse"))
				result = new DAOOpResponse(type);
			else if (type.equals("DAOOpResult"))
				result = new DAOOpResult();
			else if (type.equals("DAOIDM"))
			{
				// DAOIDM acts as a wrapper: bIDM marks that its inner object, not the wrapper
				// itself, is what gets returned.
				result = new DAOIDM();
				bIDM = true;
			}
			else if (type.equals("RD"))
				result = new DAORD();
			else if (type.equals("DAOInstanceData"))
				result = new DAOInstanceData();
			else if (type.equals("DAOPropertyData"))
				result = new DAOPropertyData();
			else if (type.equals("DAOADTLayout"))
				result = new DAOADTLayout();
			else if (type.equals("DAOADTComposite"))
				result = new DAOADTComposite();
			else if (type.equals("DAOADTGroup"))
				result = new DAOADTGroup();
			else if (type.equals("DAOADTGroupProperty"))
				result = new DAOADTGroupProperty();
			else if (type.equals("DAOConstraint"))
				result = new DAOConstraint();
			else if (type.equals("DAOConstraintRange"))
				result = new DAOConstraintRange();
			else if (type.equals("DAOConstraintEnum"))
				result = new DAOConstraintEnum();
			else if (type.equals("DAOConstraintDimension"))
				result = new DAOConstraintDimension();
			else if (type.equals("DAOADTMenu"))
				result = new DAOADTMenu();
			else if (type.equals("DAOLayoutMenuItem"))
				result = new DAOLayoutMenuItem();
			else if (type.equals("DAOLayoutMenuCell"))
				result = new DAOLayoutMenuCell();
			else if (type.equals("DAOLayout"))
				result = new DAOLayout();
			else if (type.equals("DAOLayoutDynamicCell"))
				result = new DAOLayoutDynamicCell();
			else if (type.equals("DAOLayoutPubSub"))
				result = new DAOLayoutPubSub();
			else if (type.equals("DAOLayoutStaticCell"))
				result = new DAOLayoutStaticCell();
			else if (type.equals("DAOComposite"))
				result = new DAOComposite();
			else if (type.equals("DAOCompositeAction"))
				result = new DAOCompositeAction();
			else if (type.equals("DAOCompositeData"))
				result = new DAOCompositeData();
			else if (type.equals("DAOAction"))
				result = new DAOAction();
			else if (type.equals("DAOActionProperty"))
				result = new DAOActionProperty();
			else if (type.equals("DAOLoginSchemeMapping"))
				result = new DAOLoginSchemeMapping();
			else if (type.equals("DAOAuthResult"))
				result = new DAOAuthResult();
			else if (type.equals("DAOAdConfig"))
				result = new DAOAdConfig();
			else if (type.equals("DAOAdResponse"))
				result = new DAOAdResponse();
			else if (type.equals("DAOAdData"))
				result = new DAOAdData();
			else if (type.equals("VersionInfo"))
				result = StoreMgr.VersionStore.CreateVersionInfo();
			else if (type.equals("DAOADTPropError"))
				result = new DAOADTPropError();
			else if (type.equals("DAOADTPollQuestion"))
				result = new DAOADTPollQuestion();
			else if (type.equals("DAOADTPollOption"))
				result = new DAOADTPollOption();
			else if (type.equals("DAOADTPollResult"))
				result = new DAOADTPollResult();
			else if (type.equals("FilterCondition"))
				result = new FilterCondition();
			else if (type.equals("FilterConditionOption"))
				result = new FilterConditionOption();
			else if (type.equals("FilterConditionQuery"))
				result = new FilterConditionQuery();
				
			
			// An unknown type leaves result null, so no fields are read and null is returned.
			if (result != null)
				result.fromJSON(json);
			// Unwrapping happens after fromJSON, so getInner is read from a wrapper that has
			// already parsed the record.
			if (bIDM)
			{
				DAOIDM idm = (DAOIDM)result;
				result = idm.getInner();
			}
				
			
			return result;
		}
		catch (JSONException je)
		{
			// A JSONException raised while the record reads its fields discards the partly filled
			// object and returns null.
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObject", "Exception " + je.toString());
			return null;
		}
			

	 }

}
