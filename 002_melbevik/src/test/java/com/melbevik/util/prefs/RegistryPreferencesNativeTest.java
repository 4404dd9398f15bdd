/*
 * Exercises RegistryPreferences end to end through the standard Preferences API, with the static
 * block choosing RegistryPreferencesFactory before any Preferences call reads the factory
 * property. Each test works in its own subnode under BASE. The listener tests collect events in
 * blocking queues and poll them with timeouts, because Preferences delivers change events on a
 * separate dispatch thread rather than inside put or node.
 */
package com.melbevik.util.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.NodeChangeEvent;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * RegistryPreferences through RegistryPreferencesFactory as the product selects it, on the
 * registry library found in java.library.path (the SplkStd stand-in here).
 */
public class RegistryPreferencesNativeTest {

    private static final String BASE = "/SOFTWARE/Test/RegistryPreferencesNativeTest";

    static {
        // Read once, when Preferences first picks its factory.
        System.setProperty("java.util.prefs.PreferencesFactory", RegistryPreferencesFactory.class.getName());
    }

    @Test
    public void valuesAndChildrenAreStoredListedAndRemoved() throws Exception {
        Preferences node = Preferences.systemRoot().node(BASE + "/values");
        node.put("name", "value");
        node.putInt("count", 5);
        // A key holding an empty string is stored here, yet the keys check below expects only name
        // and count, so the test expects empty values not to be listed as keys.
        node.put("empty", "");
        node.node("child");

        assertEquals("value", node.get("name", null));
        assertEquals(5, node.getInt("count", 0));
        assertEquals(new HashSet<String>(Arrays.asList("name", "count")), new HashSet<String>(Arrays.asList(node.keys())));
        assertEquals(Arrays.asList("child"), Arrays.asList(node.childrenNames()));

        // After removeNode the path must be gone, and a node created again at the same path must
        // start with no values and no children.
        node.removeNode();
        assertFalse(Preferences.systemRoot().nodeExists(BASE + "/values"));
        Preferences again = Preferences.systemRoot().node(BASE + "/values");
        assertNull(again.get("name", null));
        assertEquals(0, again.childrenNames().length);
    }

    @Test
    public void preferenceChangeListenerIsToldOfChange() throws Exception {
        Preferences node = Preferences.systemRoot().node(BASE + "/listened");
        final BlockingQueue<PreferenceChangeEvent> events = new LinkedBlockingQueue<PreferenceChangeEvent>();
        PreferenceChangeListener listener = new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent evt) {
                events.add(evt);
            }
        };
        node.addPreferenceChangeListener(listener);
        try {
            node.put("key", "one");
            // The ten-second poll gives the asynchronously delivered event time to arrive, and a
            // null result means no event came.
            PreferenceChangeEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
            // Backslashes are turned into slashes so the path compares equal whichever separator
            // the node reports.
            assertEquals(BASE + "/listened", event.getNode().absolutePath().replace('\\', '/'));
            assertEquals("key", event.getKey());
            assertEquals("one", event.getNewValue());
        } finally {
            node.removePreferenceChangeListener(listener);
        }
    }

    @Test
    public void nodeChangeListenerIsToldOfNewChildOnly() throws Exception {
        Preferences parent = Preferences.systemRoot().node(BASE + "/parent");
        final BlockingQueue<String> added = new LinkedBlockingQueue<String>();
        parent.addNodeChangeListener(new NodeChangeListener() {
            public void childAdded(NodeChangeEvent evt) {
                added.add(evt.getChild().name());
            }
            public void childRemoved(NodeChangeEvent evt) {
            }
        });
        // a key already in the registry (written by another program)
        RegistryPreferencesJni.getInstance().createKey(0x80000002,
            "SOFTWARE\\Test\\RegistryPreferencesNativeTest\\parent\\existing", null);

        parent.node("existing");
        parent.node("added");

        assertEquals("added", added.poll(10, TimeUnit.SECONDS));
        // The short second poll checks that no further event follows the one for "added".
        assertNull(added.poll(500, TimeUnit.MILLISECONDS));
    }
}
