/*
 * Reads and writes the Windows SNMP service's registry settings under HKEY_LOCAL_MACHINE through a
 * single shared instance: the extension-agent list, each agent's own key with its DLL path, and
 * the trap destination list. Both lists are stored as values named "0", "1", "2" and so on, and
 * every write rewrites them from 0 upward. Adding or removing an agent first reads the whole
 * ExtensionAgents list, then renumbers it. If that key is missing, the agent methods throw
 * SnmpConfigurationException; the trap methods instead treat the missing key as empty or create
 * it.
 */
package com.melbevik.snmp;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import com.melbevik.util.SplkLoggerSSFJ;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SnmpConfig {
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SnmpConfig.class);

	private static final String REG_SERVICE_SNMP_AGENTS = "SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\ExtensionAgents";
	private static final String REG_SERVICE_SNMP_TRAPS = "SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\TrapConfiguration\\public";
	
	private static final String REG_AGENT_PATHNAME = "Pathname";

	/**
	 * Built once in the static initializer, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final SnmpConfig instance;
	
	static {
		instance = new SnmpConfig();
	}
	
	public static SnmpConfig getInstance() {
		return instance;
	}
	
	private SnmpConfig() {
	}
	
	/**
	 * Registers agentKey by the value data it holds, not by its value name, so a key already in
	 * the list is not added twice.
	 */
	public void addExtensionAgent(String agentKey, String dllPath) {
		RegistryKey regKey = this.getExtensionAgentKey();
		
		Iterator<?> values = regKey.values();
		List<String> agents = new LinkedList<String>();
		RegistryValue agentValue = null;
		while (values.hasNext()) {
			RegistryValue regValue = (RegistryValue)values.next();
			String value = (String)regValue.getData();
			log.trace("Found in registry: Agent Extension= %s", value);
			agents.add(value);
			if (value.equals(agentKey)) {
				agentValue = regValue;
			}
		}
		// When agentKey is absent, the existing entries are rewritten as 0..n-1 and the new key
		// goes at index n; for example, three agents become "0", "1", "2" and agentKey becomes
		// "3".
		if (agentValue == null) {
			int i=0;
			for (String agent : agents) {
				RegistryValue value = new RegistryValue(Integer.toString(i++), agent);
				regKey.setValue(value);
			}
			
			agentValue = new RegistryValue(Integer.toString(i++), agentKey);
			regKey.setValue(agentValue);
		}
		
		// The agent's own key is a full path relative to HKEY_LOCAL_MACHINE, and its Pathname
		// value is written on every call, even when the agent was already listed.
		RegistryKey agentRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
				agentKey);
		if (!agentRegKey.exists()) {
			agentRegKey.create();
		}
		
		RegistryValue pathname = new RegistryValue(REG_AGENT_PATHNAME, dllPath);
		agentRegKey.setValue(pathname);
		
	}
	
	
	public void deleteExtensionAgent(String agentKey) {
		this.deleteExtensionAgent(agentKey, false);
	}
	
	/**
	 * Values whose data equals agentKey are deleted, and the rest are renumbered from 0 with no
	 * gaps.
	 */
	public void deleteExtensionAgent(String agentKey, boolean removeAgentKey) {
		RegistryKey regKey = this.getExtensionAgentKey();
		
		Iterator<?> values = regKey.values();
		List<String> agents = new LinkedList<String>();
		while (values.hasNext()) {
			RegistryValue regValue = (RegistryValue)values.next();
			String value = (String)regValue.getData();
			log.trace("Found in registry: Agent Extension= %s", value);
			
			if (value.equals(agentKey)) {
				regKey.deleteValue(regValue.getName());
			}
			else {
				agents.add(value);
			}
		}
		
		int i=0;
		for (String agent : agents) {
			RegistryValue value = new RegistryValue(Integer.toString(i++), agent);
			regKey.setValue(value);
		}
		// remove leftover entries numbered past the renumbered list
		String val;
		// Example: with 0=A, 1=B and 2=C, deleting B leaves 0=A and 1=C, then deletes "2" and
		// stops because "3" does not exist.
		while (regKey.hasValue(val = Integer.toString(i++))) {
			regKey.deleteValue(val);
		}
		
		// The agent's own key, which holds its Pathname, is kept unless the caller asks for it to
		// be removed.
		if (removeAgentKey) {
			RegistryKey agentRegKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
					agentKey);
			if (agentRegKey.exists()) {
				agentRegKey.delete();
			}
		}
	}

	
	/**
	 * Returns the data of every value under the trap key, or an empty list if the key does not
	 * exist.
	 */
	public List<String> getTrapDestinations() {
		List<String> ips = new LinkedList<String>();
		RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
				REG_SERVICE_SNMP_TRAPS);
		if (regKey.exists()) {
			Iterator<?> values = regKey.values();
			while (values.hasNext()) {
				RegistryValue regValue = (RegistryValue)values.next();
				String value = (String)regValue.getData();
				log.trace("Found in registry: IP=%s", value);
				ips.add(value);
			}
		}
		
		return ips;
	}

	
	/**
	 * With an empty list, nothing is written and the loop below deletes the values from "0"
	 * upward.
	 */
	public void setTrapDestinations(List<String> destinations) {
		RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
				REG_SERVICE_SNMP_TRAPS);
		if (!regKey.exists()) {
			regKey.create();
		}

		int i=0;
		for (String ip : destinations) {
			RegistryValue value = new RegistryValue(Integer.toString(i++), ip);
			regKey.setValue(value);
		}

		// remove leftover entries numbered past the new list
		String val;
		while (regKey.hasValue(val = Integer.toString(i++))) {
			regKey.deleteValue(val);
		}
		
	}
	
	
	
	/**
	 * Uses the presence of the ExtensionAgents key as the test.
	 */
	public boolean isSnmpServiceInstalled() {
		RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
				REG_SERVICE_SNMP_AGENTS);
		return regKey.exists();
	}
	
	
	/**
	 * Shared by the add and delete methods; the unchecked exception stops them before they touch
	 * the registry.
	 */
	private RegistryKey getExtensionAgentKey() {
		RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, REG_SERVICE_SNMP_AGENTS);
		if (!regKey.exists()) {
			throw new SnmpConfigurationException(String.format("Expected Registry key <%s> does not exist.", 
					regKey));
		}
		
		return regKey;
	}

	
	/**
	 * Builds an instance directly, logs whether the service is present, then registers a sample
	 * agent.
	 */
	public static void main(String[] args) {
		SnmpConfig c = new SnmpConfig();
		log.debug("service: %b", c.isSnmpServiceInstalled());
		
		c.addExtensionAgent("SOFTWARE\\Calabrio\\QM\\ea", "c:\\test\\stuff.dll");
	}
	
}
