/*
 * Holds an account's name and type plus label, icon id and an active flag; representation()
 * appends the label in parentheses when it is non-empty.
 */
package eir.writer.email;

import android.accounts.Account;
import android.text.TextUtils;

public class AccountData {
	String type;
	String name;
	CharSequence label;
	int	iconId;
	boolean active = true;
	
	public AccountData(Account account) {
		name = account.name;
		type = account.type;
	}
	
	String representation() {
		return TextUtils.isEmpty(label) ? name : name + " (" + label + ")";
	}
}
