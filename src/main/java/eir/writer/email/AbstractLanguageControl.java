/*
 * Holds the keypad letter tables for each supported language and sets the shared locales from the
 * parent controller's language choices. A static initializer fills LANGUAGES_MAP once, when the
 * class loads and before any constructor runs. Each key maps to eight letter groups. A key ending
 * in -ext maps to extra letters that line up group by group with its base key. Each constructor
 * call overwrites the static LOCALES array, so every instance sees the locales of the most
 * recently built one.
 */
package eir.writer.email;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declares no instance fields of its own; all of its state is static and shared across instances.
 */
public abstract class AbstractLanguageControl extends AbstractControlChild {
    /**
     * Colors are ARGB ints; the leading FF byte makes both fully opaque.
     */
    protected static final int COLOR_ORANGE = 0xFFFFCC00;
    protected static final int COLOR_BLUE = 0xFF0066FF;
    /**
     * Eight groups in the order of the standard telephone keypad, two through nine. Many language
     * keys reuse this same array instance, so changing one element changes it for every one of
     * them.
     */
    protected static final String[] ASCII_ALPHABET = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    /**
     * Slot 0 holds the first language's locale and slot 1 the second's, or null when there is
     * none. Being static, it is shared by every instance and rewritten by each constructor.
     */
    protected static final Locale[] LOCALES = new Locale[2];
    /**
     * Every value array has exactly eight entries, one per keypad group. The entry at index i of
     * an -ext array adds letters to group i of its base array; an empty string means that group
     * gains nothing.
     */
    protected static final Map<String, String[]> LANGUAGES_MAP = new HashMap<String, String[]>();
    static {
	// ASCII
	LANGUAGES_MAP.put("ASCII", ASCII_ALPHABET);
	// Unlike the per-language tables, this extended set lists its letters by escape code, with one
	// long string per group built by concatenating several literals.
	LANGUAGES_MAP.put("ASCII-ext", new String[] {
			     "\u00c6\u00e6\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u0100\u0101\u0102\u0103\u0104\u0105\u01cd\u01ce\u01de\u01df\u01e0\u01e1\u01fa\u01fb\u0200\u0201\u0202\u0203\u0226\u0227\u1e00\u1e01\u1ea0\u1ea1\u1ea2\u1ea3\u1ea4\u1ea5\u1ea6\u1ea7\u1ea8\u1ea9\u1eaa\u1eab\u1eac\u1ead\u1eae\u1eaf\u1eb0\u1eb1\u1eb2\u1eb3\u1eb4\u1eb5\u1eb6\u1eb7" +
			     "\u212b\u1e02\u1e03\u1e04\u1e05\u1e06\u1e07\u00c7\u00e7\u0106\u0107\u0108\u0109\u010a\u010b\u010c\u010d\u1e08\u1e09",
			     "\u00d0\u00f0\u0111\u010e\u010f\u1e0a\u1e0b\u1e0c\u1e0d\u1e0e\u1e0f\u1e10\u1e11\u1e12\u1e13" +
			     "\u00c8\u00c9\u00ca\u00cb\u00e8\u00e9\u00ea\u00eb\u0112\u0113\u0114\u0115\u0116\u0117\u0118\u0119\u011a\u011b" +
			     "\u0204\u0205\u0206\u0207\u0228\u0229\u1e14\u1e15\u1e16\u1e17\u1e18\u1e19\u1e1a\u1e1b\u1e1c\u1e1d" +
			     "\u1eb8\u1eb9\u1eba\u1ebb" +
			     "\u1ebc\u1ebd\u1ebe\u1ebf\u1ec0\u1ec1\u1ec2\u1ec3\u1ec4\u1ec5\u1ec6\u1ec7" +
			     "\u1e1e\u1e1f",
			     "\u0126\u0127\u0131\u011c\u011d\u011e\u011f\u0120\u0121\u0122\u0123\u01e6\u01e7\u01f4\u01f5\u1e20\u1e21\u0124\u0125\u021e\u021f\u1e22\u1e23\u1e24\u1e25\u1e26\u1e27\u1e28\u1e29\u1e2a\u1e2b\u1e96" +
			     "\u00cc\u00cd\u00ce\u00cf\u00ec\u00ed\u00ee\u00ef\u0128\u0129\u012a\u012b\u012c\u012d\u012e\u012f\u0130\u01cf\u01d0\u0208\u0209\u020a\u020b\u1e2c\u1e2d\u1e2e\u1e2f" +
			     "\u1ec8\u1ec9\u1eca\u1ecb",
			     "\u0134\u0135\u01f0\u0136\u0137\u01e8\u01e9\u1e30\u1e31\u1e32\u1e33\u1e34\u1e35\u212a" +
			     "\u0139\u013a\u013b\u013c\u013d\u013e\u1e36\u1e37\u1e38\u1e39\u1e3a\u1e3b\u1e3c\u1e3d" +
			     "\u0141\u0142",
			     "\u0152\u0153\u1e3e\u1e3f\u1e40\u1e41\u1e42\u1e43" +
			     "\u00d1\u00f1\u0143\u0144\u0145\u0146\u0147\u0148\u01f8\u01f9\u1e44\u1e45\u1e46\u1e47\u1e48\u1e49\u1e4a\u1e4b" +
			     "\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u014c\u014d\u014e\u014f\u0150\u0151\u01a0\u01a1\u01d1\u01d2\u01ea\u01eb\u01ec\u01ed\u020c\u020d\u020e\u020f\u022a\u022b\u022c\u022d\u022e\u022f\u0230\u0231\u1e4c\u1e4d\u1e4e\u1e4f\u1e50\u1e51\u1e52\u1e53\u1ecc\u1ecd\u1ece\u1ecf\u1ed0\u1ed1\u1ed2\u1ed3\u1ed4\u1ed5\u1ed6\u1ed7\u1ed8\u1ed9\u1eda\u1edb\u1edc\u1edd\u1ede\u1edf\u1ee0\u1ee1\u1ee2\u1ee3",
			     "\u1e54\u1e55\u1e56\u1e57\u0154\u0155\u0156\u0157\u0158\u0159\u0210\u0211\u0212\u0213\u1e58\u1e59\u1e5a\u1e5b\u1e5c\u1e5d\u1e5e\u1e5f\u00df\u015a\u015b\u015c\u015d\u015e\u015f\u0160\u0161\u0218\u0219\u1e60\u1e61\u1e62\u1e63\u1e64\u1e65\u1e66\u1e67\u1e68\u1e69",
			     "\u0162\u0163\u0164\u0165\u021a\u021b\u1e6a\u1e6b\u1e6c\u1e6d\u1e6e\u1e6f\u1e70\u1e71\u1e97\u00d9\u00da\u00db\u00dc\u00f9\u00fa\u00fb\u00fc\u0168\u0169\u016a\u016b\u016c\u016d\u016e\u016f\u0170\u0171\u0172\u0173\u01af\u01b0\u01d3\u01d4\u01d5\u01d6\u01d7\u01d8\u01d9\u01da\u01db\u01dc\u0214\u0215\u0216\u0217\u1e72\u1e73\u1e74\u1e75\u1e76\u1e77\u1e78\u1e79\u1e7a\u1e7b\u1ee4\u1ee5\u1ee6\u1ee7\u1ee8\u1ee9\u1eea\u1eeb\u1eec\u1eed\u1eee\u1eef\u1ef0\u1ef1\u1e7c\u1e7d\u1e7e\u1e7f",
			     "\u00de\u00fe\u0174\u0175\u1e80\u1e81\u1e82\u1e83\u1e84\u1e85\u1e86\u1e87\u1e88\u1e89\u1e98\u1e8a\u1e8b\u1e8c\u1e8d\u00dd\u00fd\u00ff\u0176\u0177\u0178\u0232\u0233\u1e8e\u1e8f\u1e99\u1ef2\u1ef3\u1ef4\u1ef5\u1ef6\u1ef7\u1ef8\u1ef9\u0179\u017a\u017b\u017c\u017d\u017e\u1e90\u1e91\u1e92\u1e93\u1e94\u1e95"});
	// Czech
	LANGUAGES_MAP.put("CZ", ASCII_ALPHABET);
	// Example: index 0, ÁČ, extends the ABC group, while index 3 is empty because JKL gains no
	// letters.
	LANGUAGES_MAP.put("CZ-ext", new String[] { "ÁČ", "ĎÉĚ", "Í", "", "ŇÓ", "ŘŠ", "ŤÚŮ", "ÝŽ" });
	// Norwegian
	LANGUAGES_MAP.put("NO", ASCII_ALPHABET);
	// Only groups 0 and 4 gain letters; the six empty strings keep the array at eight entries so
	// the indexes stay aligned.
	LANGUAGES_MAP.put("NO-ext", new String[] { "ÆÅ", "", "", "", "Ø", "", "", "" });
	// Dutch
	LANGUAGES_MAP.put("NL", ASCII_ALPHABET);
	LANGUAGES_MAP.put("NL-ext", new String[] { "ä", "ë", "ï", "", "ö", "", "ü", "" });
	// French
	LANGUAGES_MAP.put("FR", ASCII_ALPHABET);
	LANGUAGES_MAP.put("FR-ext", new String[] { "ÀÂÆÇ", "ÉÈÊË", "ÎÏ", "", "ÔŒ", "", "ÙÛÜ", "Ÿ" });
	// German
	LANGUAGES_MAP.put("DE", ASCII_ALPHABET);
	// ß sits at index 5, so it joins the PQRS group rather than the TUV group.
	LANGUAGES_MAP.put("DE-ext", new String[] { "Ä", "", "", "", "Ö", "ß", "Ü", "" });
	// Icelandic
	LANGUAGES_MAP.put("IS", ASCII_ALPHABET);
	LANGUAGES_MAP.put("IS-ext", new String[] { "ÁÆ", "ÐÉ", "Í", "", "ÓÖ", "", "Ú", "ÝÞ" });
	// Latvian
	LANGUAGES_MAP.put("LV", ASCII_ALPHABET);
	// Every group gains at least one letter here, so no entry is empty.
	LANGUAGES_MAP.put("LV-ext", new String[] { "ĀČ", "Ē", "ĢĪ", "ĶĻ", "Ņ", "Š", "Ū", "Ž" });
	// Hungarian
	LANGUAGES_MAP.put("HU", ASCII_ALPHABET);
	// Index 4 carries three letters, ÓÖŐ, all added to the MNO group, and index 6 likewise adds
	// three to TUV.
	LANGUAGES_MAP.put("HU-ext", new String[] { "Á", "É", "Í", "", "ÓÖŐ", "", "ÚÜŰ", "ÝŽ" });
	//Polish
	LANGUAGES_MAP.put("PL", ASCII_ALPHABET);
	LANGUAGES_MAP.put("PL-ext", new String[] { "ĄĆ", "Ę", "", "Ł", "ŃÓ", "Ś", "", "ŹŻ" });
	//Portuguese
	LANGUAGES_MAP.put("PT", ASCII_ALPHABET);
	LANGUAGES_MAP.put("PT-ext", new String[] { "ÁÂÃÀÇ", "ÉÊ", "Í", "", "ÓÔÕ", "Ś", "ÚÜ", "" });
	// Slovenian
	LANGUAGES_MAP.put("SL", ASCII_ALPHABET);
	LANGUAGES_MAP.put("SL-ext", new String[] { "ČĆ", "\u0110", "", "", "", "Š", "", "Ž" });
	// Slovakian
	LANGUAGES_MAP.put("SK", ASCII_ALPHABET);
	LANGUAGES_MAP.put("SK-ext", new String[] { "ÁÄČ", "ĎÉ", "Í", "ĹĽ", "ŇÓÔ", "ŔŠ", "ŤÚ", "ŽÝ" });
	//Turkish
	LANGUAGES_MAP.put("TR", ASCII_ALPHABET);
	LANGUAGES_MAP.put("TR-ext", new String[] { "Ç", "", "\u011e\u0130", "", "Ö", "Ş", "Ü", "" });
	// Estonian
	LANGUAGES_MAP.put("ET", ASCII_ALPHABET);
	LANGUAGES_MAP.put("ET-ext", new String[] { "Ä", "", "", "", "ÕÖ", "Š", "Ü", "Ž" });
	//Spanish
	LANGUAGES_MAP.put("ES", ASCII_ALPHABET);
	// Spanish and Tagalog use the same layout, but each gets its own array instance.
	LANGUAGES_MAP.put("ES-ext", new String[] { "", "", "", "", "Ñ", "", "", "" });
	// Tagalog
	LANGUAGES_MAP.put("TL", ASCII_ALPHABET);
	LANGUAGES_MAP.put("TL-ext", new String[] { "", "", "", "", "Ñ", "", "", "" });
	// Swedish
	LANGUAGES_MAP.put("SV", ASCII_ALPHABET);
	LANGUAGES_MAP.put("SV-ext", new String[] { "ÅÄ", "", "", "", "Ö", "", "", "" });
	// Vietnamese
	LANGUAGES_MAP.put("VI", ASCII_ALPHABET);
	// Index 1 starts with an escaped letter followed by Ê, and both join the DEF group.
	LANGUAGES_MAP.put("VI-ext", new String[] { "ĂÂ", "\u0110Ê", "Í", "", "ÔƠ", "", "Ư", "" });
	// Romanian
	LANGUAGES_MAP.put("RO", ASCII_ALPHABET);
	LANGUAGES_MAP.put("RO-ext", new String[] { "ĂÂ", "", "Î", "", "", "\u0218", "\u021a", "" });
	// Russian
	LANGUAGES_MAP.put("RU", new String[] { 
	    "АБВГ", "ДЕЁЖЗ", "ИЙКЛ", "МНОП", "РСТУ", "ФХЦЧ", "ШЩЪЫ", "ЬЭЮЯ"
	});
	// Hebrew
	LANGUAGES_MAP.put("HE", new String[] { 
	    "\u05d3\u05d4\u05d5", "\u05d0\u05d1\u05d2", "\u05de\u05e0", "\u05d9\u05db\u05dc",
	    "\u05d6\u05d7\u05d8", "\u05e8\u05e9\u05ea", "\u05e6\u05e7", "\u05e1\u05e2\u05e4"
	});
	// Hebrew dotted and final letters
	LANGUAGES_MAP.put("HE-ext", new String[] { 
	    "", "\u05d1\u05bc", "\u05dd\u05df", "\u05db\u05bc\u05da", "", "\u05ea\u05bc", "\u05e5",
	    "\u05e3\u05e4\u05bc"
	});
	// Greek
	LANGUAGES_MAP.put("EL", new String[] { 
	    "ΑΒΓ", "ΔΕΖ", "ΗΘΙ", "ΚΛΜ", "ΝΞΟ", "ΠΡΣ", "ΤΥΦ", "ΧΨΩ"
	});
	// Greek variations
	LANGUAGES_MAP.put("EL-ext", new String[] { 
	    "ά", "έ", "ήίϊΐ", "", "ό", "ς", "ύϋΰ", "ώ"
	});
	// Arabic
	LANGUAGES_MAP.put("AR", new String[] {
	    "بتةث", "اء", "سشصض", "دذرز", "جحخ", "نهوي", "فقكلم", "طظعغ"
	});
	// Arabic presentation forms
	LANGUAGES_MAP.put("AR-ext", new String[] { 
	    "\ufe8f\ufe90\ufe92\ufe91\ufe95\ufe96\ufe98\ufe97\ufe93\ufe94\ufe95\ufe96\ufe98\ufe97",
	    "\ufe8d\ufe8e\u0622\u0623\u0625\ufe81\ufe82",
	    "\ufeb1\ufeb2\ufeb4\ufeb3\ufeb5\ufeb6\ufeb8\ufeb7\ufeb9\ufeba\ufebc\ufebb\ufebd\ufebe\ufec0\ufebf",
	    "\ufea9\ufeaa\ufeab\ufeac\ufead\ufeae\ufeaf\ufeb0",
	    "\ufe9d\ufe9e\ufea0\ufe9f\ufea1\ufea2\ufea4\ufea3\ufea5\ufea6\ufea8\ufea7",
	    "\ufee5\ufee6\ufee8\ufee7\ufee9\ufeea\ufeec\ufeeb\ufeed\ufeee\u0624\ufef1\ufef2\ufef4\ufef3\u0626",
	    "\ufed1\ufed2\ufed4\ufed3\ufed5\ufed6\ufed8\ufed7\ufed9\ufeda\ufedc\ufedb\ufedd\ufede\ufee0\ufedf\ufee1\ufee2\ufee4\ufee3",
	    "\ufec1\ufec2\ufec4\ufec3\ufec5\ufec6\ufec8\ufec7\ufec9\ufeca\ufecc\ufecb\ufecd\ufece\ufed0\ufecf" });
	// Bulgarian
	LANGUAGES_MAP.put("BG", new String[] { 
	    "АБВГ", "ДЕЖЗ", "ИЙКЛ", "МНОП", "РСТУ", "ФХЦЧ", "ШЩЪЬ", "ЮЯ"
	});
	// Serbian
	LANGUAGES_MAP.put("RS", new String[] { 
	    "АБВ", "ГДЂЕ", "ЖЗИ", "ЈКЛЉ", "МНЊО", "ПРСТ", "ЋУФХ", "ЦЧЏШ" 
	});
	// Macedonian
	LANGUAGES_MAP.put("MK", new String[] { 
	    "АБВ", "ГДЃЕ", "ЖЗЅИ", "ЈКЛЉ", "МНЊО", "ПРСТ", "ЌУФХ", "ЦЧЏШ" 
	});
	// Ukrainian
	LANGUAGES_MAP.put("UA", new String[] { 
	    "АБВГ", "ДЕЖЗ", "ІЇКЛ", "МНОП",
	    "РСТУ", "ФХЦЧ", "ШЩИЙ", "ЬЄЮЯ"
	});
	// Only the first group gains a letter, given by escape code; the other seven entries are empty
	// and exist only to keep the alignment.
	LANGUAGES_MAP.put("UA-ext", new String[] { "\u0491", "", "", "", "", "", "", "" });
	// Belarusian
	LANGUAGES_MAP.put("BE", new String[] { 
	    "АБВГ", "ДЕЁЖЗ", "ІИЙКЛ", "МНОП", "РСТУЎ", "ФХЦЧ", "ШЩЪЫ", "ЬЭЮЯ" 
	});
    }
    /**
     * Requires a non-null parent.firstLang, because the Locale constructor throws
     * NullPointerException on null; secondLang may be null.
     */
    public AbstractLanguageControl(final Context context, final Controller parent) {
	super(context, parent);
	// ASCII is not a language code, so it maps to Locale.US. Any other value, such as FR, becomes
	// new Locale("FR"), which the Locale constructor lowercases to fr.
	LOCALES[0] = "ASCII".equals(parent.firstLang) ? Locale.US : new Locale(parent.firstLang);
	// A null second language leaves slot 1 null, so code that reads LOCALES[1] must check for null
	// first.
	LOCALES[1] = parent.secondLang == null ? null : new Locale(parent.secondLang);
    }
}
