package com.melbevik.cad.eem.client.connector;

import com.melbevik.json.JsonObject;

/**
 * Server-driven UI events. After onLoading, one of the result callbacks it lists is expected to
 * follow, so a loading state can be ended there.
 */
public interface EmailMessageListener {


    /**
     * Called when the server is performing an operation that will cause the UI to perform tasks.
     * If this is called, onAutosaveResults, onSetActiveEmail, onSaveActiveEmail,
     * configUpdated, or onError will be called.
     */
    void onLoading();


    /**
     * Called when an error occurs on the server.
     * 
     * @param error a user consumable localized description
     */
    void onError(String error);

    void configUpdated(boolean adminModeEnabled);

    void onSetActiveEmail(JsonObject msg);

    void onSaveActiveEmail(JsonObject msg);

    void onClearEmailDisplay();

    void onAutosaveResults(boolean successfullySaved);

}
