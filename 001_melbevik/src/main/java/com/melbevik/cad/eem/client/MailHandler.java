/*
 * Callbacks through which the applet reports connector events and configuration to the page;
 * JSMailHandler forwards them to script.
 */
package com.melbevik.cad.eem.client;

import com.melbevik.json.JsonObject;

public interface MailHandler
{
	public void onLoading();
	
	public void onError(String message);

	public void onConfiguration(JsonObject config);

	public void onSetActiveEmail(JsonObject email);

	public void onSaveEmail(JsonObject email);
	
	public void onAutosaveResults(boolean succeeded);

	public void onClearEmailDisplay();
}
