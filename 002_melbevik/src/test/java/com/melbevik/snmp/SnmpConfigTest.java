/*
 * Exercises SnmpConfig against a registry that the registry library keeps in a file named by a
 * system property. The property is set before each test and cleared after it. The tests check that
 * main registers an extension agent, that trap destinations are replaced rather than merged, and
 * that deleting an extension agent renumbers the value names that remain.
 */
package com.melbevik.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SnmpConfig's settings in the registry (the ca.beq registry library's file here).
 */
public class SnmpConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // TemporaryFolder makes a new file for each test and removes it afterwards, so each test
        // writes to its own registry file.
        System.setProperty("registry.standin.file", folder.newFile("registry.txt").getPath());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from outliving this test's temporary folder.
        System.clearProperty("registry.standin.file");
    }

    @Test
    public void mainAddsExtensionAgentWithItsPathname() {
        // the SNMP service is installed
        RegistryKey agents = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
            "SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\ExtensionAgents");
        // The key is created first because main's result is read back from it.
        agents.create();

        SnmpConfig.main(new String[0]);

        Iterator<?> values = agents.values();
        // Only the first value is checked: main is expected to add its agent under the name 0,
        // with the path of the agent's own key as data.
        RegistryValue agent = (RegistryValue) values.next();
        assertEquals("0", agent.getName());
        RegistryKey agentKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, (String) agent.getData());
        assertTrue(agentKey.exists());
        assertTrue(agentKey.hasValue("Pathname"));
        // That key's first value is taken to be Pathname and must hold the DLL path.
        assertEquals("c:\\test\\stuff.dll", ((RegistryValue) agentKey.values().next()).getData());
    }

    @Test
    public void trapDestinationsWrittenAreReadBackWithoutLeftovers() {
        SnmpConfig config = SnmpConfig.getInstance();
        config.setTrapDestinations(Arrays.asList("trap-a", "trap-b", "trap-c"));
        // The second call has one entry, so reading back exactly [trap-d] shows that trap-b and
        // trap-c were removed rather than left behind.
        config.setTrapDestinations(Arrays.asList("trap-d"));

        assertEquals(Arrays.asList("trap-d"), config.getTrapDestinations());
    }

    @Test
    public void deletingTheMiddleExtensionAgentRenumbersTheRestWithoutLeftovers() {
        RegistryKey agents = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
            "SYSTEM\\CurrentControlSet\\Services\\SNMP\\Parameters\\ExtensionAgents");
        agents.create();
        SnmpConfig config = SnmpConfig.getInstance();
        for (String agent : new String[] { "SOFTWARE\\A", "SOFTWARE\\B", "SOFTWARE\\C" }) {
            config.addExtensionAgent(agent, "c:\\agent.dll");
        }

        // The agents are expected as values 0, 1 and 2 in insertion order. Removing B (value 1)
        // should move C from 2 to 1 and drop the old 2.
        config.deleteExtensionAgent("SOFTWARE\\B");

        List<String> left = new ArrayList<String>();
        for (Iterator<?> values = agents.values(); values.hasNext();) {
            RegistryValue value = (RegistryValue) values.next();
            left.add(value.getName() + "=" + value.getData());
        }
        // Sorting means the test does not depend on the order in which registry values are
        // iterated.
        Collections.sort(left);
        assertEquals(Arrays.asList("0=SOFTWARE\\A", "1=SOFTWARE\\C"), left);
    }
}
