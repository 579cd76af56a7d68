/*
 * Checks what the extension writes to the host's provider on registration, and which control and
 * screen each display size gets at start. The warning test also follows the controller from the
 * missing-sender warning to the licence warning, then through a back key, a stop and a restart.
 */
package eir.writer.email;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.extension.util.HostProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Registration, control start, warning screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionTest {

    @Test
    public void registrationTellsTheHostWhatTheExtensionIsAndWhichDisplaysItSupports() throws Exception {
        Watch w = new Watch(Watch.FIRST);
        // Two displays are added beside the one the host already has; the expected list below
        // shows that one as 128x128.
        for (int[] size : new int[][] {{220, 176}, {100, 100}}) {
            ContentValues display = new ContentValues();
            display.put("device_id", 1);
            display.put("width", size[0]);
            display.put("height", size[1]);
            w.host.provider.insert(HostProtocol.DISPLAY_URI, display);
        }
        w.host.register();

        Cursor extension = w.host.provider.query(HostProtocol.EXTENSION_URI, null, null, null, null);
        assertTrue(extension.moveToFirst());
        assertEquals(EmailPreferenceActivity.class.getName(), value(extension, "configurationActivity"));
        assertEquals("Email Writer", value(extension, "name"));
        assertEquals("Settings", value(extension, "configurationText"));
        assertEquals("android.resource://eir.writer.email/" + R.drawable.icon, value(extension, "extensionIconUri"));
        assertEquals("android.resource://eir.writer.email/" + R.drawable.icon48, value(extension, "extension48PxIconUri"));
        Cursor api = w.host.provider.query(HostProtocol.API_REGISTRATION_URI, null, null, null, null);
        assertTrue(api.moveToFirst());
        assertEquals("1", value(api, "control_api"));
        assertEquals("2", value(api, "target_control_api"));
        assertEquals("1", value(api, "intercepts_back"));
        Cursor support = w.host.provider.query(HostProtocol.DISPLAY_SUPPORT_URI,
                new String[] {"width || 'x' || height", "supported"}, null, null, "width DESC");
        StringBuilder supported = new StringBuilder();
        while (support.moveToNext()) {
            supported.append(support.getString(0)).append('=').append(support.getString(1)).append(' ');
        }
        assertEquals("220x176=1 128x128=1 100x100=0 ", supported.toString());
    }

    private static String value(Cursor cursor, String column) {
        // getColumnIndexOrThrow fails the test with IllegalArgumentException when the column is
        // missing.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void firstWatchGetsTheFirstWatchScreens() throws Exception {
        Watch w = new Watch(Watch.FIRST).pref("default.account", "me@gmail.com");
        w.host.start();
        assertTrue(w.controller().delegate() instanceof SubcontrolWriter);
        assertEquals(128, w.host.lastScreen().getWidth());
        assertEquals(128, w.host.lastScreen().getHeight());
    }

    @Test
    public void secondWatchGetsTheSecondWatchScreens() throws Exception {
        Watch w = new Watch(Watch.SECOND).pref("default.account", "me@gmail.com");
        w.host.start();
        assertTrue(w.controller().delegate() instanceof SubcontrolWriter2);
        assertEquals(220, w.host.lastScreen().getWidth());
        assertEquals(176, w.host.lastScreen().getHeight());
    }

    @Test
    public void anotherDisplaySizeGetsNoControl() throws Exception {
        Watch w = new Watch(new int[] {100, 100});
        // An unsupported size throws at start, leaving no control and no screen sent.
        assertThrows(IllegalArgumentException.class, w.host::start);
        assertNull(w.host.control());
        assertTrue(w.host.screens().isEmpty());
    }

    @Test
    public void warningsForNoSenderAccountAndRefusedLicenceAndBackStops() throws Exception {
        Watch w = new Watch(Watch.SECOND);
        w.host.start();
        // Without a default account the first screen is the account warning, and the licence is
        // not yet granted.
        Bitmap accountWarning = w.host.lastScreen();
        assertTrue(w.controller().delegate() instanceof SubcontrolWarning);
        assertFalse(w.controller().licenced);
        // Resuming runs the licence check, which is refused, so the screen changes to the licence
        // warning.
        w.host.resume();
        Bitmap licenceWarning = w.host.lastScreen();
        // The two warnings are told apart by how many pixels of a given colour fall in a region:
        // the top 30 rows for the first, the rest of the screen for the second.
        assertTrue(Pixels.count(accountWarning, 0xFFFFCC00, 0, 0, 220, 30) > 50);
        assertTrue(Pixels.count(licenceWarning, 0xFFFFFFFF, 0, 30, 220, 176) > 50);
        assertFalse(accountWarning.sameAs(licenceWarning));

        w.pref("default.account", "me@gmail.com");
        // With the account set, key 1, 7 on the warning produces exactly one stop request.
        w.host.key(1, 7);
        assertEquals(1, w.host.received(HostProtocol.STOP_REQUEST).size());
        w.host.send(new android.content.Intent(HostProtocol.CONTROL_STOP));
        w.host.start();
        w.host.resume();
        assertTrue(w.controller().delegate() instanceof SubcontrolWarning);
        // After a restart the licence warning comes back even though the account is now set.
        assertTrue(licenceWarning.sameAs(w.host.lastScreen()));
    }
}
