/*
 * Keeps each logged-in agent's AgentInfo in a HashMap keyed by agent id and answers lookups
 * against it. Queries for an unknown id return null or false, and setAgentFolderId ignores that id
 * instead of throwing.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Agents {
    private HashMap<String, AgentInfo> agentMap = new HashMap<String, AgentInfo>();

    public void addAgent(String agentId, Set<String> csqSet) {
        AgentInfo agentInfo = new AgentInfo();
        // The caller's set is stored by reference, so later changes the caller makes to that set
        // are seen by getAgentCsqs and isAgentCsq.
        agentInfo.csqSet = csqSet;

        // put replaces any existing entry, so adding an id again discards the old AgentInfo and
        // resets its folder id to -1.
        agentMap.put(agentId, agentInfo);
    }

    public void removeAgent(String agentId) {
        agentMap.remove(agentId);
    }

    public Set<String> getAgentCsqs(String agentId) {
        AgentInfo agentInfo = agentMap.get(agentId);

        if (agentInfo == null) return null;

        return agentInfo.csqSet;
    }

    public boolean isAgent(String agentId) {
        return agentMap.containsKey(agentId);
    }

    public void setAgentFolderId(String agentId, Integer folderId) {
        AgentInfo agentInfo = agentMap.get(agentId);

        if (agentInfo == null) return;

        agentInfo.setFolderId(folderId);
    }

    public Integer getAgentFolderId(String agentId) {
        AgentInfo agentInfo = agentMap.get(agentId);

        if (agentInfo == null) return null;

        return agentInfo.getFolderId();
    }

    public boolean isAgentCsq(String agentId, String csqId) {
        AgentInfo agentInfo = agentMap.get(agentId);

        if (agentInfo == null) return false;

        // Matching is an exact, case-sensitive lookup in the agent's stored set.
        return agentInfo.csqSet.contains(csqId);
    }

    public void dumpLists() {
        Iterator<Map.Entry<String,AgentInfo>> it = agentMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String,AgentInfo> pairs = it.next();
            String agent = pairs.getKey();
            AgentInfo agentInfo = pairs.getValue();

            log.debug("id: " + agent);
            agentInfo.dumpLists();
        }
    }

    private static final SplkLoggerEEM   log = new SplkLoggerEEM(Agents.class);
}
