package eir.writer.email;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.HostProtocol;

import eir.writer.email.standin.AuthenticatorStandIn;

import jakarta.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending the email, and a recipient handed in by another app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AuthenticatorStandIn.class)
public class SendTest {
    /**
     * The tail of every sent body: it follows the written text after one blank line.
     */
    private static final String SIGNATURE = "--\r\nSent from my Sony SmartWatch via Email Writer";
    @Rule
    public final Watch.MailServer mail = new Watch.MailServer();

    /** Writes "Ok" on the first watch, and, with no recipient yet, chooses Anna. */
    private static Watch writeAndSend(Watch w) {
        w.addContact(1, "Anna Smith", "Smith, Anna", "anna@x.org", "me@gmail.com", "com.google");
        w.startBehindLicence();
        // Key 6 steps through M, N, O, so three taps leave O; two taps on key 5 then leave the k
        // of "Ok".
        for (int i = 0; i < 3; i++) {
            w.host.tap(106, 83); // 6: M N O
        }
        w.host.tap(63, 83); // 5: J K L
        w.host.tap(63, 83);
        // With text written, a top touch goes on to the chooser; a recipient handed in beforehand
        // skips it, so the next step runs only while the chooser is the delegate.
        w.host.touch(1, 63, 20);
        if (w.controller().delegate() instanceof SubcontrolChooser) {
            // Tap the first row, Anna, then touch the top to send.
            w.host.tap(63, 40);
            w.host.touch(1, 63, 14);
        }
        return w;
    }

    private static void assertToastsThenStop(Watch w) {
        List<Intent> back = w.host.received;
        // Sending toast, result toast and stop request must be the last three intents, so nothing
        // may follow the stop.
        Intent sending = back.get(back.size() - 3);
        Intent result = back.get(back.size() - 2);
        for (Intent toast : new Intent[] {sending, result}) {
            assertEquals(HostProtocol.SHOW_BITMAP, toast.getAction());
            // On the 128-pixel first watch each toast sits at y 42 (128 / 3) and is 32 high (128 /
            // 4).
            assertEquals(128 / 3, toast.getIntExtra(HostProtocol.EXTRA_Y, 0));
            assertEquals(128 / 4, com.sonyericsson.extras.liveware.extension.util.WatchHost.bitmap(toast).getHeight());
        }
        assertEquals(HostProtocol.STOP_REQUEST, back.get(back.size() - 1).getAction());
    }

    @Test
    public void messageGoesFromTheSenderAccountWithAFreshToken() throws Exception {
        Watch w = writeAndSend(new Watch(Watch.FIRST).sender("me@gmail.com"));
        MimeMessage message = mail.onlyMessage("anna@x.org");
        assertEquals("me@gmail.com", message.getFrom()[0].toString());
        assertEquals("Ok\r\n\r\n" + SIGNATURE, message.getContent().toString());
        assertToastsThenStop(w);
    }

    /** Another app hands in the recipient before the control starts; then "Ok" is written and sent. */
    private static void handInAndSend(String number) throws Exception {
        Watch w = new Watch(Watch.FIRST).sender("me@gmail.com");
        // Sent before writeAndSend starts the control, so the recipient is already set when the
        // top touch would open the chooser.
        w.app.sendBroadcast(new Intent("eir.writer.sms.NUMBER").putExtra("NUMBER", number)
                .setPackage(w.app.getPackageName()));
        writeAndSend(w);
    }

    @Test
    public void recipientHandedInByAnotherAppSkipsTheChooser() throws Exception {
        handInAndSend("nbob@y.org");
        mail.onlyMessage("bob@y.org");
    }

    @Test
    public void contactHandedInByAnotherAppGetsTheMailAtItsAddress() throws Exception {
        // Contact id 1 with lookup key lookup1 matches the rows Watch writes, so the mail goes to
        // that contact's address.
        handInAndSend("c1|lookup1");
        mail.onlyMessage("anna@x.org");
    }

    @Test
    public void writeLocationOnePutsTheMessageInTheSubject() throws Exception {
        writeAndSend(new Watch(Watch.FIRST).sender("me@gmail.com").pref("write_location", "1"));
        MimeMessage message = mail.onlyMessage("anna@x.org");
        assertEquals("Ok", message.getSubject());
        assertEquals("\r\n\r\n" + SIGNATURE, message.getContent().toString());
    }

    @Test
    public void refusedTokenSendsNothingAndStillStops() throws Exception {
        // With the server's password changed, the token the extension gets is refused; the toasts
        // and the stop still follow.
        mail.server.setUser("me@gmail.com", "me@gmail.com", "another token");
        Watch w = writeAndSend(new Watch(Watch.FIRST).sender("me@gmail.com"));
        assertEquals(0, mail.server.getReceivedMessages().length);
        assertToastsThenStop(w);
    }
}
