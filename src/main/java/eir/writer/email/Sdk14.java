/*
 * Connects the editor to Android's spell checker service: registering a receiver opens a session
 * for its first locale and, if it has one, a second session for its second locale. Words are then
 * sent to a session by index. The asynchronous callbacks turn each result's suggestions into a
 * string array and pass it back to the receiver.
 */
package eir.writer.email;

import android.content.Context;
import android.os.Build;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

@SuppressWarnings({"unused"})

/**
 * This class represents a level 14 of android sdk
 * Instances of this class handle all API calls related to android sdk level 14
 */
public class Sdk14 extends Sdk8 implements SpellCheckerSession.SpellCheckerSessionListener {
	// Set by setSpellingSuggestionsReciever, which must run before any request is made or any
	// callback arrives.
	private SpellingSuggestionsReceiver ssr;
	private SpellCheckerSession session1;
	private SpellCheckerSession session2;

	
	@Override
	public void onGetSuggestions(SuggestionsInfo[] si) {
		for(int i=0; i<si.length; ++i) {
			pushResults(si[i]);
		}
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] ssi) {
		if(!isSentenceSpellCheckSupported()) return;

		for(int i=0; i<ssi.length; ++i) {
			for(int j=0; j<ssi[i].getSuggestionsCount(); ++j) {
				pushResults(ssi[i].getSuggestionsInfoAt(j));
			}
		}
	}

	private void pushResults(SuggestionsInfo si) {
		int len = si.getSuggestionsCount();
		// Results without suggestions are dropped, so the receiver never gets an empty array.
		if(len > 0) {
			String[] result = new String[len];
			for(int j=0; j<len; ++j) {
				result[j] = si.getSuggestionAt(j);
			}
			ssr.pushResults(result);
		}
	}
	
	@Override
	void setSpellingSuggestionsReciever(SpellingSuggestionsReceiver ssr) {
		this.ssr = ssr;
		// The sessions of an earlier receiver are closed before new ones are asked for.
		if(session1 != null) session1.close();
		if(session2 != null) session2.close();
		// Cleared so that a second session from an earlier receiver is not kept when the new
		// receiver has no second locale.
		session2 = null;
		TextServicesManager tsm = (TextServicesManager) context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		session1 = tsm.newSpellCheckerSession(null, ssr.getFirstLocale(), this, true);
		if(session1 == null) {
			// A null session means no checker was available for that locale, so the request is
			// retried with a null locale.
			session1 = tsm.newSpellCheckerSession(null, null, this, true);
		}
		if(ssr.getSecondLocale() != null) {
			session2 = tsm.newSpellCheckerSession(null, ssr.getSecondLocale(), this, true);
		}
	}
	
	@Override
	void requestSpellingSuggestions(String word, int sessionIndex) {
		// Index 0 uses the first session and 1 the second; any other index, or a missing session,
		// is ignored. The value 6 caps the number of suggestions.
		if(sessionIndex == 0 && session1 != null) {
			if(isSentenceSpellCheckSupported())
				session1.getSentenceSuggestions(new TextInfo[]{new TextInfo(word)}, 6);
			else
				session1.getSuggestions(new TextInfo(word), 6);
		} else if(sessionIndex == 1 && session2 != null) {
			if(isSentenceSpellCheckSupported())
				session2.getSentenceSuggestions(new TextInfo[]{new TextInfo(word)}, 6);
			else
				session2.getSuggestions(new TextInfo(word), 6);
		}
	}

	private boolean isSentenceSpellCheckSupported() {
		// Sentence suggestion calls need API 16 (Jelly Bean); older devices use word-level
		// requests instead.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
