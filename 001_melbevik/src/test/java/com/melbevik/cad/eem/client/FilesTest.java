/*
 * Drives the applet's file-dialog jobs through real AWT FileDialogs and clicks their buttons in
 * code. Each test starts a desktop and applet, asks for a dialog, and waits for it to appear with
 * buttons. It presses one on the event thread, then checks the page callback or the copied file.
 * Tests are skipped when no display is set, and tearDown disposes every open window first.
 */
package com.melbevik.cad.eem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeNotNull;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page's file jobs that show the system's file dialog: choosing a file to attach (a cancelled
 * dialog still calls the page back, with nothing) and saving an attachment where the agent says.
 * The dialog needs a display (.ci/run gives Xvfb's); without one these tests are skipped. The
 * agent's clicks go to the toolkit's own dialog (its accept button first, cancel last).
 */
public class FilesTest {

    private EmailApplet applet;
    private DesktopSide desktop;
    private final JsWindow window = new JsWindow();

    @Before
    public void setUp() throws Exception {
        // Without DISPLAY the assumption fails and JUnit skips the test instead of failing it.
        assumeNotNull(System.getenv("DISPLAY"));
        // The toolkit's own dialog (the GTK one has no buttons the test can reach).
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        desktop = new DesktopSide();
        applet = EmailAppletStartTest.startApplet(window, desktop.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Disposes any dialog still open, such as after a failed test, so it does not block the
        // next test's awaitDialog.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
        if (desktop != null) {
            desktop.close();
        }
    }

    @Test
    public void cancelledChooserCallsBackWithNothing() throws Exception {
        JsWindow.JsValue callback = new JsWindow.JsValue("function");

        applet.chooseFile("Attach a file", callback);
        List<Button> buttons = buttons(awaitDialog());
        // Presses the last button found, the dialog's cancel.
        press(buttons.get(buttons.size() - 1));

        JsWindow.Call call = window.await("callback", 20000);
        assertNotNull("callback", call);
        // JsValue does not override equals, so this checks that the very callback object passed in
        // is handed back.
        assertEquals(callback, call.args[0]);
        assertNull(call.args[1]);
    }

    @Test
    public void savedFileIsCopiedWhereTheAgentChose() throws Exception {
        File dir = Files.createTempDirectory("savefile").toFile();
        File attachment = new File(dir, "receipt.txt");
        Files.write(attachment.toPath(), "receipt 44".getBytes("UTF-8"));
        File copy = new File(dir, "kept.txt");

        // The dialog should open with the attachment's name, which the asserts check, before the
        // target is changed.
        applet.saveFile(attachment.getPath());
        FileDialog dialog = awaitDialog();
        assertEquals("receipt.txt", dialog.getFile());
        dialog.setDirectory(dir.getPath());
        dialog.setFile(copy.getName());
        // The first button found is the accept button.
        press(buttons(dialog).get(0));

        // The copy may finish after the press. The loop waits until the copy holds the 10 bytes of
        // "receipt 44", up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && copy.length() < 10; i++) {
            Thread.sleep(50);
        }
        assertEquals("receipt 44", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    /**
     * Polls all windows for up to 200 × 50 ms = 10 s. The dialog must be showing and hold more
     * than one button, so its contents are in place before a test reads or presses them.
     */
    private static FileDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof FileDialog && w.isShowing() && buttons(w).size() > 1) {
                    return (FileDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file dialog shown");
    }

    /**
     * Depth-first in component order, so accept-first and cancel-last is how the list is ordered.
     */
    private static List<Button> buttons(Container container) {
        List<Button> result = new ArrayList<Button>();
        for (Component c : container.getComponents()) {
            if (c instanceof Button) {
                result.add((Button) c);
            } else if (c instanceof Container) {
                result.addAll(buttons((Container) c));
            }
        }
        return result;
    }

    /**
     * Runs on the AWT event thread and waits for it, so the button's listeners have run before the
     * test goes on. The event is dispatched to the button directly, with no real mouse input.
     */
    private static void press(final Button button) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
            }
        });
    }
}
