package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.cad_eem_connector.event.SaveEmailEvent;
import com.melbevik.cad_eem_connector.event.SetActiveEmailEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page saves the reply it is writing to the active email: as an autosave (the page is told
 * the result) or, when the desktop asks, as a full save (the desktop gets SAVED). Either way the
 * draft is in the assignment's folder, flagged as a draft, and comes back with the email when it is
 * made active again.
 */
public class SaveActiveEmailTest {

    private MailboxFixture fixture;
    private EmailMessageData assigned;
    private JsWindow.JsValue activeEmail;

    @Before
    public void setUp() throws Exception {
        fixture = new MailboxFixture();
        assigned = SendActiveEmailTest.assign(fixture, "Order 42");
        fixture.desktop.send(new SetActiveEmailEvent(assigned));
        JsWindow.Call call = fixture.window.await("onSetActiveEmail", MailboxFixture.WAIT);
        assertNotNull("onSetActiveEmail", call);
        activeEmail = (JsWindow.JsValue) call.args[0];
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** Each autosave replaces the draft: the one kept is the newest, also within one second. */
    @Test
    public void autosaveStoresTheDraftAndTellsThePage() throws Exception {
        fixture.applet.saveEmail(activeEmail, true, true, contents("<p>It left</p>"));
        assertNotNull("onAutosaveResults", fixture.window.await("onAutosaveResults", MailboxFixture.WAIT));
        // The result is out before the save stops being pending (an autosave then is dropped):
        // the next autosave comes once the executor has run what the save queued.
        CountDownLatch saved = new CountDownLatch(1);
        Executor.executeTask(saved::countDown);
        assertTrue(saved.await(MailboxFixture.WAIT, TimeUnit.MILLISECONDS));
        fixture.applet.saveEmail(activeEmail, true, true, contents("<p>It left <b>today</b>.</p>"));

        JsWindow.Call result = fixture.window.await("onAutosaveResults", MailboxFixture.WAIT);
        assertNotNull("onAutosaveResults", result);
        assertEquals(Boolean.TRUE, JsonUtil.parseJsonObject(result.json(0)).getBoolean("succeeded"));
        assertEquals("[It left today.]", drafts().toString());
    }

    @Test
    public void saveAskedByTheDesktopStoresTheDraftAndReportsSaved() throws Exception {
        fixture.desktop.send(new SaveEmailEvent(assigned));
        JsWindow.Call save = fixture.window.await("onSaveEmail", MailboxFixture.WAIT);
        assertNotNull("onSaveEmail", save);
        assertEquals("Order 42", JsonUtil.parseJsonObject(save.json(0)).getString("subject"));

        fixture.applet.saveEmail(activeEmail, true, false, contents("<p>It left today.</p>"));

        EmailActionEvent saved = fixture.desktop.await(EmailActionEvent.class, MailboxFixture.WAIT);
        assertNotNull("action event", saved);
        assertEquals(EmailActionEvent.SAVED, saved.getAction());
        assertEquals(assigned.folder, saved.getMessageData().folder);
        assertEquals("[It left today.]", drafts().toString());

        fixture.desktop.send(new SetActiveEmailEvent(assigned));
        JsWindow.Call again = fixture.window.await("onSetActiveEmail", MailboxFixture.WAIT);
        assertNotNull("onSetActiveEmail", again);
        JsonObject draft = JsonUtil.parseJsonObject(again.json(0)).getJsonObject("draft");
        assertNotNull("draft", draft);
        assertEquals("html", draft.getString("format"));
        assertTrue(draft.getString("contents"), draft.getString("contents").contains("<p>It left today.</p>"));
    }

    private static JsWindow.JsValue contents(String html) {
        JsonObject contents = new JsonObject();
        contents.putString("contents", html);
        contents.putString("cc", "");
        contents.putString("bcc", "");
        contents.putArray("attachments", new ArrayList<String>());
        return new JsWindow.JsValue(contents.toString());
    }

    /** The text of each draft in the assignment's folder, read by IMAP. */
    private List<String> drafts() throws Exception {
        List<String> result = new ArrayList<String>();
        Store store = fixture.store();
        try {
            Folder folder = store.getFolder(assigned.folder);
            folder.open(Folder.READ_ONLY);
            for (Message message : folder.getMessages()) {
                if (message.isSet(Flags.Flag.DRAFT) && !message.isSet(Flags.Flag.DELETED)) {
                    assertTrue(message.getSubject(), message.getSubject().contains(assigned.uniqueId));
                    result.add(text(message).trim());
                }
            }
            folder.close(false);
        } finally {
            store.close();
        }
        return result;
    }

    private static String text(javax.mail.Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            return (String) part.getContent();
        }
        if (part.getContent() instanceof javax.mail.Multipart) {
            javax.mail.Multipart multipart = (javax.mail.Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = text(multipart.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
