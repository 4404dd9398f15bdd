/*
 * Holds one agent's set of CSQ ids and the folder id the agent is working in. The folder id starts
 * at -1 until setFolderId is called, and dumpLists logs both at debug level.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.Set;

public class AgentInfo
{
    private static final SplkLoggerEEM   log = new SplkLoggerEEM(AgentInfo.class);

	public Set<String> csqSet;
    private Integer currentFolderId = -1;

	public void setFolderId(Integer folderId) {
    	currentFolderId = folderId;
    }

	public Integer getFolderId() {
    	return currentFolderId;
    }

    public void dumpLists() {
        for(String csq : csqSet) log.debug("  csqId: " + csq);
        log.debug("currentFolderId: " + currentFolderId);
    }
}
