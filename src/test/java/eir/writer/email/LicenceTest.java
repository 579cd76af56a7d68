package eir.writer.email;

import android.app.Application;
import android.content.Context;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.EirLicenseCheckerLiberal;
import com.android.vending.licensing.EirPolicy;
import com.android.vending.licensing.EirPolicyLiberal;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicensingServiceStandIn;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.Policy.LicenseResponse;
import com.android.vending.licensing.PreferenceObfuscator;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence check, its policies and its checker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceTest {
    /**
     * Parses as an RSA public key, so checks with it get as far as the service, unlike "not a
     * key".
     */
    private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiWCGDH+NQLRyKIutQnJ40MZwfjkwr9Hk+"
            + "ZquKglFBB1i2WJc5bLLk3pD0XiQk7WCsqDnVvCvTEOknoR7V/nXdl7DM021LIEThFlouY+4TcoaYtQAGboLhyK8wggdYmAjZgeLY"
            + "f8BF9iMGjqn5DxG3Rw9gZPDs652iiY4duDXaRI4ygw9rREe91EO9qerL5gEJzeUk8iSBwMrD2JWBspPqH1W4kIuYhs7dD28sl1xW"
            + "7RlTFqdDXduM0/h+SOG4Zlh8cU0f8XLKpEhZVg3BEhxmBYnZ2OhzqOUueblRz+Z4T+uhIIGw3pUPMZ1zC4mzMNHWYQ8yHlf7/kfN"
            + "wadOtgLpwIDAQAB";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedLicenceTurnsTheWatchToTheLicenceWarning() throws Exception {
        Watch w = new Watch(Watch.FIRST).pref("default.account", "me@gmail.com");
        w.host.start();
        assertTrue(w.controller().delegate() instanceof SubcontrolWriter);
        // At start the writer shows while the licence is still unset; resume runs the check, and
        // its refusal turns the control to the warning.
        assertFalse(w.controller().licenced);
        w.host.resume();
        assertTrue(w.controller().delegate() instanceof SubcontrolWarning);
        assertTrue(Pixels.count(w.host.lastScreen(), 0xFFFFCC00, 0, 0, 128, 20) > 30);
    }

    private AESObfuscator obfuscator(String device) {
        return new AESObfuscator(new byte[20], "eir.writer.email", device);
    }

    @Test
    public void eirPolicyCachesOnlyAnswersAndAllowsOnlyLicensed() {
        EirPolicy policy = new EirPolicy(app, obfuscator("a"));
        assertTrue(policy.shouldCheckAgain());
        // RETRY is neither cached as a licence nor stored, so a new policy still wants to check.
        policy.processServerResponse(LicenseResponse.RETRY, null);
        assertFalse(policy.cachedLicence());
        assertTrue(new EirPolicy(app, obfuscator("a")).shouldCheckAgain());
        policy.processServerResponse(LicenseResponse.LICENSED, null);
        assertTrue(policy.cachedLicence());
        // A new instance over the same preferences reads back LICENSED and needs no check.
        EirPolicy again = new EirPolicy(app, obfuscator("a"));
        assertTrue(again.cachedLicence());
        assertFalse(again.shouldCheckAgain());
        EirPolicy otherDevice = new EirPolicy(app, obfuscator("b"));
        assertFalse(otherDevice.cachedLicence());
        assertTrue(otherDevice.shouldCheckAgain());
        policy.processServerResponse(LicenseResponse.NOT_LICENSED, null);
        // NOT_LICENSED replaces the stored LICENSED.
        assertFalse(new EirPolicy(app, obfuscator("a")).cachedLicence());
    }

    @Test
    public void liberalPolicyAllowsAfterRetryButNotAfterNotLicensed() {
        EirPolicyLiberal policy = new EirPolicyLiberal(app, obfuscator("a"));
        // The liberal policy allows after RETRY but keeps asking, while a NOT_LICENSED is stored
        // and stops further checks.
        policy.processServerResponse(LicenseResponse.RETRY, null);
        assertTrue(policy.cachedLicence());
        assertTrue(policy.shouldCheckAgain());
        policy.processServerResponse(LicenseResponse.NOT_LICENSED, null);
        assertFalse(policy.cachedLicence());
        assertFalse(new EirPolicyLiberal(app, obfuscator("a")).cachedLicence());
        assertFalse(new EirPolicyLiberal(app, obfuscator("a")).shouldCheckAgain());
    }

    @Test
    public void policiesCheckAgainOnlyOnceTheirIntervalHasPassed() {
        // Each pair ages a stored answer one minute past and one minute short of the interval: one
        // hour for the file EirPolicyLiberal reads, four days for the one EirPolicy reads.
        long hour = 3600000L;
        assertTrue(storedAt("eir.dialer.micro.epf", hour + 60000).shouldCheckAgain());
        assertFalse(storedAt("eir.dialer.micro.epf", hour - 60000).shouldCheckAgain());
        assertTrue(storedAt("eir.dialer.epf", 4 * 24 * hour + 60000).shouldCheckAgain());
        assertFalse(storedAt("eir.dialer.epf", 4 * 24 * hour - 60000).shouldCheckAgain());
    }

    private Policy storedAt(String file, long age) {
        PreferenceObfuscator stored = new PreferenceObfuscator(
                app.getSharedPreferences(file, Context.MODE_PRIVATE), obfuscator("a"));
        stored.putString("lr", "LICENSED");
        stored.putString("lrt", Long.toString(System.currentTimeMillis() - age));
        stored.commit();
        // The file name picks which policy reads it back.
        return file.equals("eir.dialer.epf") ? new EirPolicy(app, obfuscator("a"))
                : new EirPolicyLiberal(app, obfuscator("a"));
    }

    /** A policy whose state the test sets, recording what it is told. */
    private static class TestPolicy implements Policy {
        boolean checkAgain = true;
        boolean licence;
        final List<LicenseResponse> told = new ArrayList<LicenseResponse>();

        public void processServerResponse(LicenseResponse response, com.android.vending.licensing.ResponseData data) {
            told.add(response);
        }

        public boolean cachedLicence() {
            return licence;
        }

        public boolean shouldCheckAgain() {
            return checkAgain;
        }
    }

    private static class Answers implements LicenseCheckerCallback {
        final List<String> got = new ArrayList<String>();

        public void allow() {
            got.add("allow");
        }

        public void dontAllow() {
            got.add("dontAllow");
        }

        public void applicationError(ApplicationErrorCode errorCode) {
            got.add(errorCode.name());
        }
    }

    private List<String> check(TestPolicy policy, String key) {
        Answers answers = new Answers();
        new EirLicenseCheckerLiberal(app, policy, key).checkAccess(answers);
        // Runs the queued work so the bind, the service's reply and finish complete before the
        // answers are read.
        WatchHost.idle();
        return answers.got;
    }

    @Test
    public void checkerAnswersFromTheCacheWithoutAskingWhenNoCheckIsDue() {
        LicensingServiceStandIn.wire(app);
        TestPolicy policy = new TestPolicy();
        policy.checkAgain = false;
        policy.licence = true;
        assertEquals(List.of("allow"), check(policy, KEY));
        // No connection was bound and the policy was told nothing, so the answer came from the
        // cache.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(policy.told.isEmpty());
    }

    @Test
    public void checkerRefusesAnAnswerThatFailsVerification() {
        LicensingServiceStandIn.wire(app);
        TestPolicy policy = new TestPolicy();
        policy.licence = true;
        // licence is true, yet the answer is dontAllow and the policy hears nothing, so the reply
        // was refused in verification before it reached the policy; the one unbound connection is
        // the one finish releases.
        assertEquals(List.of("dontAllow"), check(policy, KEY));
        assertTrue(policy.told.isEmpty());
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() == 1);
    }

    @Test
    public void checkerReportsAKeyThatCannotBeDecoded() {
        LicensingServiceStandIn.wire(app);
        // The bad key is reported before any bind.
        assertEquals(List.of("INVALID_PUBLIC_KEY"), check(new TestPolicy(), "not a key"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
