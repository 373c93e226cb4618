/*
 * Presents a login form, builds credential data according to the group's login scheme mappings,
 * sends it to the server and applies the reply. Render reads the form settings, then ReRender
 * draws the base form and adds the Sign In, Skip login and Reset Password actions ahead of the
 * composite's own actions. notifyAction routes each action: -8 opens a layout, -7 skips an
 * on-demand login, and every other id except 12000549 validates the form and calls DoLogin. The
 * reply comes back through Notify to handleLogin, which may show a terms screen before the second
 * handleLogin persists credentials and sets the token, user id and home layout. All state is kept
 * per event, keyed by the event id of _layout.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class Login extends FormView implements INotify {

	/**
	 * Link text from the component data, with a placeholder already replaced; ReRender adds it as
	 * a link when it is set.
	 */
	private String _MCAlternateLink;
	/**
	 * Holds the flag passed to the last DoLogin call.
	 */
	boolean _autoLogin = false;
	/**
	 * Filled by LoadLoginCompData and read by ReRender to decide whether to add the Reset Password
	 * and Skip login actions.
	 */
	boolean _showResetPassword = false;
    boolean _showSkipLogin = false;
    
	public Login() {
	}

	public Login(Layout layout, LayoutCell layoutCell,
			DAOADTComposite daoADTComposite) {
		super(layout, layoutCell, daoADTComposite);
	}

	/**
	 * The copy shares the same composite metadata but is bound to the given layout and cell; the
	 * flags and link are not copied and are read again when Render runs.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell) {
		Login l = new Login();
		l._daoADTComposite = _daoADTComposite;
		l._layout = layout;
		l._layoutCell = layoutCell;
		return l;
	}
	
	/**
	 * Looks only at the first element of DataList; the credential counts as present when that
	 * value has at least one non-whitespace character.
	 */
	private boolean isCredentialPresent (DAOInstanceData loginCredential) {
		boolean present = false;
		if (loginCredential != null && loginCredential.DataList != null) {
			DAOPropertyData propdata = (DAOPropertyData)loginCredential.DataList.elementAt(0);
			if (propdata != null && propdata.Value != null && propdata.Value.trim().length() > 0) {
				present = true;			
			}
		}
		return present;
	}

	/**
	 * Both branches end in ReRender(null), so the form is drawn whether or not stored credentials
	 * exist.
	 */
	public void Render(Vector loadContext) {
		_group = (DAOADTGroup) _daoADTComposite.Meta;
		// Must run before ReRender, which reads the flags and link set here.
		LoadLoginCompData();
		try {
			DAOInstanceData loginCredential = GetLoginCredential();			
			if (isCredentialPresent (loginCredential)) {
				
				boolean onDemandLogin =
                        Application.eventNeedsOnDemandLogin(_layout.getEventId());

                if (onDemandLogin) {
                    int currentlyLoggedIn = Application.loggedInForEvent(_layout.getEventId());
                    if (currentlyLoggedIn == 0 && Application.getTheLM().getPostLoginLayout() > 0) {
                    }
                }
                ReRender(null);
			} 
			else {
				ReRender(null);
			}
		} catch (Exception ex) {
			// An exception raised before ReRender is reported here, and the form is not drawn.
			RenvoliaException.InnerException(ex);
		}
	}
	
	public void ReRender(Vector loadContext) {

		// The composite's actions are detached so super.Render does not draw them; they are
		// restored at 113 and added after the built-in actions.
		DAOCompositeAction actions[] = _daoADTComposite.Composite.CompositeActions;
		_daoADTComposite.Composite.CompositeActions = null;
		super.Render(loadContext);
		if(_MCAlternateLink != null && _MCAlternateLink != "")
			_devComposite.addLink(_MCAlternateLink);
		// The id -5 matches none of the special cases in notifyAction, so Sign In goes to field
		// validation and DoLogin.
		_devComposite.addAction("Sign In", null, -5);

        if (_showSkipLogin) {

            // The hint text comes from the master event's global configuration under the key
            // "2228".
            String skipLoginHint = StoreMgr.getGlobalConfig(
                    Application.getMasterEventId()).GetValue(Integer.toString(2228));
            _devComposite.showActionHint(Integer.toString(-7), skipLoginHint);
            _devComposite.addAction("Skip login", null, -7);
        }

		if (_showResetPassword)
			_devComposite.addAction("Reset Password", null, -8);

		_daoADTComposite.Composite.CompositeActions = actions;
		if (actions != null && actions.length > 0) {
			for (int i = 0; i < actions.length; i++) {
				String actionName = actions[i].Name;
				// An unnamed action takes the name of the entry in _daoADTComposite.Actions with
				// the same id; if none matches, the name stays null or empty.
				if (actionName == null || actionName.equalsIgnoreCase("")) {
					for (int j = 0; j < _daoADTComposite.Actions.length; j++) {
						if (_daoADTComposite.Actions[j].Id == actions[i].ActionId) {
							actionName = _daoADTComposite.Actions[j].Name;
							break;
						}
					}
				}
				_devComposite.addAction(actionName, null, actions[i].ActionId);
			}
		}
		// Called once, after every action has been added.
		_devComposite.redrawActions();
	}

	public void LoadLoginCompData() {
		_showResetPassword = getCDValue("ResetPassword",false);
        _showSkipLogin = getCDValue("ShowSkipLogin", false);
		_MCAlternateLink = getCDValue("MCAlternateLink","");
		// Swaps the literal text "ConstantString.STR_URL" in the link for the value of that
		// constant.
		_MCAlternateLink = (Utilities.replaceFirst(_MCAlternateLink,"ConstantString.STR_URL",ConstantString.STR_URL));
	}

	/**
	 * Receives the reply to the request sent by DoLogin, which passes this object to
	 * CommMgr.execute; only cookies whose method is the login request are handled.
	 */
	public void Notify(ExecutionContext ctx, Response resp) {
		Cookie cookie = ctx.getCookie();

		if (cookie.getMethod().equals("EZREADER_LOGIN"))
			handleLogin(resp, cookie);
	}

	public void notifyAction(int actionId, Object param) {
		// Reset Password opens layout 12000834 for the current event; a load failure is only
		// reported.
		if (actionId == -8) {
			try {
				Application.getTheLM().Load(12000834, null, _layout.getEventId());
			} catch (RenvoliaException e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
		}
		else {
			// This action is handed to the base class unchanged.
			if (actionId == 12000549) {
				super.notifyAction(actionId, param);
			}
			else if (actionId == -7) {
				LayoutManager lm = Application.getTheLM();
				boolean onDemandLogin = Application.eventNeedsOnDemandLogin(_layout.getEventId());
				// Only when all three conditions hold does skipping do anything; otherwise the
				// action is ignored.
				if (onDemandLogin && 
						lm.getPostLoginLayout() > 0 &&
						!Application.shouldLogin(_layout.getEventId())) {
					// Come here only if skipping ondemand login from the login screen.
					// Update the shared pref so that login isn't asked for this event again.
					IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
					// For event 42 the key is "42_LoginSkippedLayouts"; its value is a
					// comma-terminated list such as "0,".
					String key = String.format(Locale.US, "%d_%s", _layout.getEventId(), "LoginSkippedLayouts");
					String[] skippedLayouts = Utilities.split_Str(util.SharedPreferenceGetValue(key),",");
					boolean skippedLoginForLayout = false;
					for (int i=0; i<skippedLayouts.length; i++) {
						// Checks whether entry "0" is already recorded, so that repeated skips do
						// not append it twice.
						if (skippedLayouts[i].equalsIgnoreCase(String.valueOf(0))) {
							skippedLoginForLayout = true;
							break;
						}
					}
					
					if (!skippedLoginForLayout) {
						// Appends "0," to the stored text, so "" becomes "0," and a later skip
						// finds "0" and writes nothing.
						util.SharedPreferenceSetValue(key, util.SharedPreferenceGetValue(key) + String.format(Locale.US, "%d,", 0));
					}
					
					try {
						// Moves on to the post-login layout and its context, the same destination
						// a login would reach.
						lm.Load(lm.getPostLoginLayout(), lm.getPostLoginContext(), _layout.getEventId());
					} catch (RenvoliaException ex) {
						RenvoliaException.InnerException(ex);
						ex.printStackTrace();
					}
					
				}
			} 
			else {
				// When validation fails, no request is sent.
				if (validateMandatoryFields())
					DoLogin(false);
			}
		}
	}

	@Override
	protected boolean validateMandatoryFields() {
		return super.validateMandatoryFields();
	}

	@Override
	protected DAOInstanceData getInstanceData(boolean getAll) {
		DAOInstanceData instData = super.getInstanceData(getAll);

		DAOInstanceData loginData = new DAOInstanceData();
		loginData.InstanceId = _daoADTComposite.Composite.DataSource;
		loginData.DataList = new Vector();
		String value = null;

		DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginSchemeMaps = group.LoginSchemeMapping;

		if (group != null) {
			if (group.Fields != null) {
				for (int i = 0; i < group.Fields.length; i++) {
					DAOADTGroupProperty property = group.Fields[i];
					for (int j = 0; j < loginSchemeMaps.length; j++) {
						// Reset for each mapping so that a value found for an earlier mapping is
						// not reused.
						value = null;
						if (property.Id == loginSchemeMaps[j].PropertyId) {

							if (loginSchemeMaps[j].PropUsageType == 1) {
								for (int x = 0; x < instData.DataList.size(); x++) {
									DAOPropertyData prop = (DAOPropertyData) instData.DataList
											.elementAt(x);
									if (prop.Id == property.Id) {
										value = prop.Value;
										break;
									}
								}
							} else if ((loginSchemeMaps[j].PropUsageType == 2) ||
									   (loginSchemeMaps[j].PropUsageType == 4) ) {

								for (int x = 0; x < instData.DataList.size(); x++) {
									DAOPropertyData prop = (DAOPropertyData) instData.DataList.elementAt(x);
									if (prop.Id == property.Id) {
										value = prop.Value;
										break;
									}
								}							

							} else if (loginSchemeMaps[j].PropUsageType == 5){

								for (int x = 0; x < instData.DataList.size(); x++) {
									DAOPropertyData prop = (DAOPropertyData) instData.DataList.elementAt(x);
									if (prop.Id == property.Id) {
										value = prop.Value;
										break;
									}
								}
								
								if (value == null || "".equals(value)) {
									// device IMEI property
									if (property.Id == 2300306) {
										value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
									}
									
									// event id property
									if (property.Id == 2300304) {
										value = Integer.toString( _layout.getEventId());
									}
								}
							}
							// The entry is added even when no value was found, leaving its value
							// null.
							loginData.DataList.addElement(new DAOPropertyData(property.Id, property.Path, value));
						}
					}
				}
			}
		}
		return loginData;
	}

	/**
	 * With autoLogin the stored credentials are sent, and GetLoginCredential returns null when the
	 * last login status is "Failed"; otherwise the current form values are used.
	 */
	public void DoLogin(boolean autoLogin) {
		_autoLogin = autoLogin;
		DAOInstanceData data;
		if (!autoLogin) {
		 data = getInstanceData(true);
		}
		else {
			data = GetLoginCredential();
		}
		String appkey = "app";
		// The cookie carries the login data so the reply handler can read it back; the same data
		// and the key "app" are also the request arguments.
		Cookie cookie = new Cookie("EZREADER_LOGIN", null, data, _layout.getEventId());
		try {
			CommMgr.execute(true, cookie,
					"EZREADER_LOGIN", this, new Object[] {data, appkey});
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * A transport error shows a generic message. Server error code -4 shows the registration
	 * message, and any other nonzero code shows the server's text. A zero code continues to the
	 * terms check.
	 */
	private void handleLogin(Response resp, Cookie cookie) {

		ErrorObject err = resp.getError();
		HashMap userInfo = new HashMap();
		
		if (err.getErrorCode() != 0) {
			Confirmation.showStatus("Login failed");
		} else {
			final DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
			if (result.ErrorCode != 0) {
				if (result.ErrorCode == -4) {
					Confirmation.showStatus("Either the e-mail you entered is not the same one you used to register, or you\u2019re not registered for this event.");
				} else {
					Confirmation.showStatus(result.ErrorMsg);
				}
			} else {
				HashMap eventAttributes = ActionRequestLocal.getEventAttributes(_layout.getEventId());
				
				String eventTNCFlag = Application.getTheConfigMgr().getValue(9, _layout.getEventId());
				String TNCstring = "";
				// Terms are shown only when config value 9 is not "1" and the event has a TNCTITLE
				// attribute.
				if (eventTNCFlag == null || eventTNCFlag == "" || !eventTNCFlag.equals("1")) {
					if (!eventAttributes.isEmpty() && eventAttributes.get("TNCTITLE") != null) 
						TNCstring = eventAttributes.get("TNCTITLE").toString();
					// Only a non-empty title leads to the terms screen.
					if (TNCstring != "" && TNCstring.length()>0) {
						//Display Terms and Conditions Screen
						StoreMgr.CredentialStore.Reset(StoreMgr.getDevStore(_layout.getEventId()));
						IDevTAndC termAndCondition = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
						termAndCondition.setCallback(new MyCallBack() {
							public void Call(CallContext callContext, Object data) {
								//Once TnC screen completes successfully do the rest.
								if (Integer.parseInt(data.toString()) == 1) {
									handleLogin(result, cookie, getInstanceData(true));
								}
								else { // terms declined: clear the token
									Application.setUserToken("", _layout.getEventId());
								}
							}
						});
						
						
						// Set the token before the terms screen is shown.
						Application.setUserToken(result.Token, _layout.getEventId());
						
						// The callback above runs when this screen finishes.
						termAndCondition.show();
					}
					else {
						//Persist the results.
						handleLogin(result, cookie, (DAOInstanceData) cookie.getContext2());
					}
				}
				else
					handleLogin(result, cookie, (DAOInstanceData) cookie.getContext2());
			}
		}
	}

	
	/**
	 * An exception while persisting, saving the status or registering for push notifications is
	 * reported, and the remaining steps still run. The data stored under config key 5 always comes
	 * from the cookie, even when instData came from the form. didLogin runs last, after the token,
	 * user id and home layout are set.
	 */
	void handleLogin(DAOAuthResult result, Cookie cookie, DAOInstanceData instData) {
		try {
			
			PersistCredential(instData);
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(_layout.getEventId()));
		
			//Update login information in Push notification
			Application.getTheApp().handlePNRegRequest(0,"-1",result.UserId,_layout.getEventId());
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
		}

		// Commiting the instData used for login to EventConfig
		DAOInstanceData loginData = (DAOInstanceData) cookie.getContext2();
		String loginDataJson = loginData.toJSONString();
		Application.getTheConfigMgr().setValue(5, loginDataJson, _layout.getEventId());
			
		Application.setUserToken(result.Token, _layout.getEventId());
		Application.setUserId(result.UserId,result.LoggedIn,_layout.getEventId());
		// Every successful login sets the attendee type to "11".
		Application.setAttendeeType("11",_layout.getEventId());
		StoreMgr.getAdMgr(_layout.getEventId()).Init(_layout.getEventId());

		// Setting home layout
		Application.setHomeLayoutId(result.NextLayoutId, _layout.getEventId());

		Application.didLogin(_layout.getEventId());
	}

	/**
	 * Returns null when the last login status is exactly "Failed", which isCredentialPresent
	 * treats as no credential. Otherwise it walks the fields and mappings the same way as
	 * getInstanceData, taking the user and password from the credential store. When those are
	 * empty, it falls back to the layout manager's data for the property.
	 */
	public DAOInstanceData GetLoginCredential() {

		Boolean loginFailed = StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(_layout.getEventId())).compareTo("Failed") == 0 ? true
				: false;
		DAOInstanceData loginData = null;
		if (!loginFailed) {
			loginData = new DAOInstanceData();
			loginData.InstanceId = _daoADTComposite.Composite.DataSource;
			loginData.DataList = new Vector();
			String value = null;

			DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
			DAOLoginSchemeMapping[] loginSchemeMaps = group.LoginSchemeMapping;

			if (group != null) {
				if (group.Fields != null) {
					for (int i = 0; i < group.Fields.length; i++) {
						DAOADTGroupProperty property = group.Fields[i];
						for (int j = 0; j < loginSchemeMaps.length; j++) {
							value = null;
							if (property.Id == loginSchemeMaps[j].PropertyId) {
								if (loginSchemeMaps[j].PropUsageType == 1) {
									value = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(_layout.getEventId()));
									if (value == null || "".equals(value))
										value = Application.getTheLM().getData(property.Id);
								} else if ((loginSchemeMaps[j].PropUsageType == 2) ||
										   (loginSchemeMaps[j].PropUsageType == 4) ) {
									value = StoreMgr.CredentialStore.GetPassword(StoreMgr.getDevStore(_layout.getEventId()));								
									if (value == null || "".equals(value))
										value = Application.getTheLM().getData(property.Id);

								} else if (loginSchemeMaps[j].PropUsageType == 5) {
									
									// device IMEI property
									if (property.Id == 2300306) {
										value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
									}
									
									// event id property
									if (property.Id == 2300304) {
										value = Integer.toString( _layout.getEventId());
									}									
								}
								loginData.DataList.addElement(new DAOPropertyData(property.Id, property.Path, value));
							}
						}
					}
				}
			}
		}
		return loginData;
	}

	/**
	 * Marks the login as failed, empties the token, zeroes the user id, and clears the stored user
	 * and password; the login data under config key 5 is kept.
	 */
	public static void resetCredentials(int eventId) {

		IDevStore store = StoreMgr.getDevStore(eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", store);
		Application.setUserToken("",eventId);
		Application.setUserId(0,0,eventId);
		StoreMgr.CredentialStore.StoreUser("", store);
		StoreMgr.CredentialStore.UpdatePassword(null, store);
	}

	/**
	 * Unlike resetCredentials, this sets the token to null and clears config key 5, and leaves the
	 * user id as it is.
	 */
	public static void invalidateUser(int eventId) {

		IDevStore store = StoreMgr.getDevStore(eventId);
		Application.setUserToken(null,eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", store);
		StoreMgr.CredentialStore.StoreUser("", store);
		StoreMgr.CredentialStore.UpdatePassword(null, store);
		Application.getTheConfigMgr().setValue(5, null, eventId);
	}

	/**
	 * Saves usage type 1 values as the user and types 2 or 4 as the password; other types are not
	 * stored, and a null instance or list stores nothing.
	 */
	public void PersistCredential(DAOInstanceData instData) {
		// Store the user and password found in instData
		DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginSchemeMaps = group.LoginSchemeMapping;
	    if (instData!=null) {
			if (instData.DataList != null) {
			for (int i= 0; i<instData.DataList.size(); i++) {
				DAOPropertyData property = (DAOPropertyData) instData.DataList.elementAt(i);
	
				for (int j = 0; j < loginSchemeMaps.length; j++) {
					if (property.Id == loginSchemeMaps[j].PropertyId) {
						if (loginSchemeMaps[j].PropUsageType == 1) {
							StoreMgr.CredentialStore.StoreUser(property.Value,StoreMgr.getDevStore(_layout.getEventId()));
						} else if ((loginSchemeMaps[j].PropUsageType == 2) ||
								   (loginSchemeMaps[j].PropUsageType == 4) ) {
							StoreMgr.CredentialStore.UpdatePassword(property.Value,StoreMgr.getDevStore(_layout.getEventId()));
						}
					}
				}
	
			}
			}
	    }
	}

	/**
	 * An inner abstract class, so the anonymous callback in handleLogin can reach this instance's
	 * layout and methods.
	 */
	abstract class MyCallBack implements ICallBack{}
}
