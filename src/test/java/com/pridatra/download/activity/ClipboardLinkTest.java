/*
 * Checks the clipboard offer in MainActivity across pause and resume. An http link on the
 * clipboard brings no dialog. A bare 40-character hash brings a MessageDialog and empties the
 * clipboard. Its positive button opens AddLinkPopup with the hash made into a magnet link. Process
 * state is cleared after each test.
 */
package com.pridatra.download.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.popup.AddLinkPopup;
import com.pridatra.download.popup.TorrentPopupsTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ClipboardLinkTest {
    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void tearDown() {
        com.pridatra.download.Host.endProcess();
    }

    /**
     * Returns the last running MessageDialog that is showing, or null.
     */
    static MessageDialog shownMessage() {
        MessageDialog found = null;
        for (BaseDialog d : BaseDialog.getRunningDialogList()) {
            if (d instanceof MessageDialog && d.isShow()) found = (MessageDialog) d;
        }
        return found;
    }

    /**
     * Finds the AddLinkPopup shown in the main activity's window, if any.
     */
    static AddLinkPopup shownAddLink(MainActivity main) {
        return TorrentPopupsTest.find(main, AddLinkPopup.class);
    }

    /** On resume an http link is not offered; a bare 40-character hash is offered as a magnet and OK opens AddLinkPopup with it. */
    @Test
    public void clipboardLinkIsOfferedOnResumeAndOpensAddLinkPopup() {
        Host.storage();
        Host.grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // One second of looper time lets start-up finish before the clipboard is set.
        Host.run(1000);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://example.com/a.zip"));
        // The clipboard is read on resume, so a pause and resume triggers the check.
        controller.pause().resume();
        Host.run(400);
        // An http link is left alone.
        assertNull(shownMessage());

        String hash = "0123456789abcdef0123456789abcdef01234567";
        clipboard.setPrimaryClip(ClipData.newPlainText("", hash));
        controller.pause().resume();
        Host.run(400);
        MessageDialog dialog = shownMessage();
        assertNotNull(dialog);
        // Once offered, the hash is replaced on the clipboard by an empty clip.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The positive button accepts the offer.
        dialog.getDialogImpl().btnSelectPositive.performClick();
        Host.run(500);
        AddLinkPopup popup = shownAddLink(main);
        assertNotNull(popup);
        // The bare hash is put after the magnet btih prefix.
        assertEquals("magnet:?xt=urn:btih:" + hash, ((EditText) popup.findViewById(R.id.link_edt)).getText().toString());
    }
}
