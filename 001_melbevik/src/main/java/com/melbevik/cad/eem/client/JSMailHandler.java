/*
 * Turns MailHandler events into calls on a page-side JavaScript object, invoking the script
 * function with the same name as each event. JsonObject payloads are first converted to JavaScript
 * objects through the shared JSHelper. The only state is the script object and helper passed to
 * the constructor.
 */
package com.melbevik.cad.eem.client;

import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.js.JSHelper;
import com.melbevik.json.JsonObject;

import java.util.Date;

import netscape.javascript.JSObject;

public class JSMailHandler implements MailHandler
{
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(JSMailHandler.class);

	/**
	 * The script object whose functions are invoked; it has to define every on* function called
	 * below.
	 */
	private JSObject obj;
	private JSHelper helper;

	public JSMailHandler(JSObject obj, JSHelper helper)
	{
		this.obj = obj;
		this.helper = helper;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onLoading()
	 */
	public void onLoading()
	{
		obj.call("onLoading");
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onError(java.lang.String)
	 */
	public void onError(String message)
	{
		obj.call("onError", message);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onConfiguration(com.melbevik.json.JsonObject)
	 */
	public void onConfiguration(JsonObject config)
	{
		JSObject jsMsg = helper.toJSObject( config );
		obj.call("onConfiguration", jsMsg);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onSetActiveEmail(com.melbevik.json.JsonObject)
	 */
	public void onSetActiveEmail(JsonObject message)
	{
		log.callBegin("Begin. message=<%s>.", message);
		
		try {
			JSObject jsMsg = helper.toJSObject( message );
			obj.call("onSetActiveEmail", jsMsg);
		} finally {
			log.callEnd( );
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onAutosaveResults(boolean)
	 */
	public void onAutosaveResults(boolean succeeded)
	{
		// The script receives an object holding the boolean outcome and the current time,
		// formatted with the date format of the active UI locale.
		JsonObject result = new JsonObject( );
		result.putBoolean("succeeded", succeeded);
		result.putString("timestamp", EEMAppStringHelper.getInstance( ).getDateFormat( ).format(new Date( ) ));
		
		JSObject jsMsg = helper.toJSObject( result );
		obj.call("onAutosaveResults", jsMsg);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onSaveEmail(com.melbevik.json.JsonObject)
	 */
	public void onSaveEmail(JsonObject message)
	{
		log.callBegin("Begin. message=<%s>.", message);
		
		try {
			JSObject jsMsg = helper.toJSObject( message );
			obj.call("onSaveEmail", jsMsg);
		} finally {
			log.callEnd( );
		}
		
	}
		
	/*
	 * (non-Javadoc)
	 * @see com.melbevik.cad.eem.client.MailHandler#onClearEmailDisplay()
	 */
	public void onClearEmailDisplay()
	{
		obj.call("onClearEmailDisplay");
	}

}
