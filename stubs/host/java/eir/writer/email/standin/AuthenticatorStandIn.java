/*
 * Test-side stand-in for the phone's Google account authenticator, as a shadow of AccountManager:
 * an invalidated token is replaced by a fresh one, "<account name>-token-<n>" for the n-th issued.
 */
package eir.writer.email.standin;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Issues a replacement token at once; AccountManager only clears the cached one.
 */
@Implements(AccountManager.class)
public class AuthenticatorStandIn extends ShadowAccountManager {
    private final Set<String> tokenTypes = new HashSet<String>();
    private int issued;

    @Implementation
    @Override
    protected synchronized void setAuthToken(Account account, String tokenType, String authToken) {
        tokenTypes.add(tokenType);
        super.setAuthToken(account, tokenType, authToken);
    }

    @Implementation
    @Override
    protected void invalidateAuthToken(String accountType, String authToken) {
        for (Account account : getAccountsByType(accountType)) {
            for (String tokenType : tokenTypes) {
                if (authToken != null && authToken.equals(peekAuthToken(account, tokenType))) {
                    super.setAuthToken(account, tokenType, account.name + "-token-" + ++issued);
                }
            }
        }
    }
}
