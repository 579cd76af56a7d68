/*
 * Runs as a Robolectric test so the extension works against an in-process host; all input comes
 * from system properties and all output goes to files and standard output.
 */
package eir.writer.email;

import android.content.Intent;
import android.graphics.Bitmap;

import com.android.vending.licensing.LicensingServiceStandIn;
import com.sonyericsson.extras.liveware.extension.util.HostProtocol;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import eir.writer.email.standin.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: does the host's part for the watch chosen by -Dwatch (1: 128x128, 2: 220x176):
 * registers the extension, starts its control, sends the events of -Devents ("touch ACTION X Y",
 * "swipe DIRECTION", "key ACTION CODE", "menu ID", separated by ';'), writes every screen it shows
 * to target/screens/NN.png and prints what else came back. The licence service stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {
    @Test
    public void start() throws Exception {
        // Any value other than "2", or none at all, selects the 128x128 watch.
        boolean second = "2".equals(System.getProperty("watch", "1"));
        // Both are wired before register so they exist when the control starts.
        LicensingServiceStandIn.wire(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        WatchHost host = new WatchHost(RuntimeEnvironment.getApplication(), EmailExtensionService.class,
                second ? 220 : 128, second ? 176 : 128);
        host.register();
        host.start();
        host.resume();
        // With no events the split gives one empty string, whose first word matches no command, so
        // nothing is sent; unknown commands are skipped the same way, while a known one with too
        // few numbers throws.
        for (String event : System.getProperty("events", "").split(";")) {
            String[] word = event.trim().split("\\s+");
            if ("touch".equals(word[0])) {
                host.touch(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
            } else if ("swipe".equals(word[0])) {
                host.swipe(Integer.parseInt(word[1]));
            } else if ("key".equals(word[0])) {
                host.key(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
            } else if ("menu".equals(word[0])) {
                host.menuItem(Integer.parseInt(word[1]));
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (Intent intent : host.received) {
            // Only the part of the action after its last dot is printed, for example an action
            // x.y.Z prints as Z.
            String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            if (HostProtocol.SHOW_BITMAP.equals(intent.getAction())) {
                Bitmap bitmap = WatchHost.bitmap(intent);
                // n counts only the bitmaps, so files are numbered 01, 02 and on in the order the
                // host received them.
                String file = String.format("%s/%02d.png", dir, ++n);
                WatchHost.save(bitmap, file);
                System.out.println(action + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at "
                        + intent.getIntExtra(HostProtocol.EXTRA_X, 0) + "," + intent.getIntExtra(HostProtocol.EXTRA_Y, 0)
                        + " -> " + file);
            } else {
                // The package extra is dropped so the printed extras show only what the extension
                // sent.
                intent.removeExtra(HostProtocol.EXTRA_EXTENSION_PACKAGE);
                System.out.println(action + " " + intent.getExtras());
            }
        }
    }
}
