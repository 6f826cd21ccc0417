/*
 * Wraps the private TossPref SharedPreferences file with one typed accessor for each key declared
 * in TossPref. Reader methods return field objects that carry the key and its default, so reading
 * a missing key gives that default. edit() returns an editor whose same-named methods write values
 * and chain back to the editor until it is applied. Reader and editor must use identical key
 * strings, because the two sides meet only through the stored key.
 */
package kr.co.galdario.toss.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class TossPref_
        extends SharedPreferencesHelper {

    public TossPref_(Context context) {
        // The file is named "TossPref", so renaming it starts every user with empty preferences.
        super(context.getSharedPreferences("TossPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same file. A write such as
     * edit().email().put(value).apply() takes effect only when apply is called.
     */
    public TossPrefEditor_ edit() {
        return new TossPrefEditor_(getSharedPreferences());
    }

    /**
     * The default of true matches TossPref, so an unset flag reads as a first run.
     */
    public BooleanPrefField isFirstRun() {
        return booleanField("isFirstRun", true);
    }

    /**
     * The default is an empty string, so a missing token and an empty stored token read the same.
     */
    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public StringPrefField signupType() {
        return stringField("signupType", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField deviceToken() {
        return stringField("deviceToken", "");
    }

    public StringPrefField snsToken() {
        return stringField("snsToken", "");
    }

    public StringPrefField snsId() {
        return stringField("snsId", "");
    }

    /**
     * Empty by default, like the other string keys that declare no default.
     */
    public StringPrefField storeLink() {
        return stringField("storeLink", "");
    }

    /**
     * Zero until a version number is stored.
     */
    public IntPrefField registeredVersion() {
        return intField("registeredVersion", 0);
    }

    public FloatPrefField lastConfirmedVersion() {
        // Stored as a float, 0.0f until a version is skipped; it is read back through its decimal string.
        return floatField("lastConfirmedVersion", 0.0f);
    }

    public BooleanPrefField noticeNeverOpenToday() {
        return booleanField("noticeNeverOpenToday", false);
    }

    public StringPrefField lastNoticeMD5() {
        return stringField("lastNoticeMD5", "");
    }

    public LongPrefField lastVersionCheckTime() {
        return longField("lastVersionCheckTime", 0L);
    }

    /**
     * Defaults to true, so a user who never changed the setting reads as push display enabled.
     */
    public BooleanPrefField isPushShow() {
        return booleanField("isPushShow", true);
    }

    public IntPrefField devLevel() {
        return intField("devLevel", 0);
    }

    /**
     * The value is a JSON array string, and the default [] parses as an empty list. This helper
     * never checks the stored text.
     */
    public StringPrefField searchHistoryJson() {
        return stringField("searchHistoryJson", "[]");
    }

    public StringPrefField homeCardOrderJson() {
        return stringField("homeCardOrderJson", "[]");
    }

    /**
     * The three card flags default to false, so each card reads as not yet shown until its flag is
     * written true.
     */
    public BooleanPrefField isShownPlaycard() {
        return booleanField("isShownPlaycard", false);
    }

    public BooleanPrefField isShownComplaincard() {
        return booleanField("isShownComplaincard", false);
    }

    public BooleanPrefField isShownTutorialcard() {
        return booleanField("isShownTutorialcard", false);
    }

    /**
     * Zero until a time is written, so a reader cannot tell an unset install time from the epoch.
     */
    public LongPrefField installedTime() {
        return longField("installedTime", 0L);
    }

    public BooleanPrefField isShownProductListTutorial() {
        return booleanField("isShownProductListTutorial", false);
    }

    /**
     * Collects typed writers over one SharedPreferences editor. Every field method returns the
     * editor type, so several puts can be chained before a single apply.
     */
    public static final class TossPrefEditor_
            extends EditorHelper<TossPrefEditor_> {

        /**
         * Package-private, so outside code gets an editor only through edit().
         */
        TossPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields carry only the key, and the defaults live on the reader side, so these
         * strings must stay identical to the reader keys above.
         */
        public BooleanPrefEditorField<TossPrefEditor_> isFirstRun() {
            return booleanField("isFirstRun");
        }

        public StringPrefEditorField<TossPrefEditor_> accessToken() {
            return stringField("accessToken");
        }

        public StringPrefEditorField<TossPrefEditor_> signupType() {
            return stringField("signupType");
        }

        public StringPrefEditorField<TossPrefEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<TossPrefEditor_> deviceToken() {
            return stringField("deviceToken");
        }

        public StringPrefEditorField<TossPrefEditor_> snsToken() {
            return stringField("snsToken");
        }

        public StringPrefEditorField<TossPrefEditor_> snsId() {
            return stringField("snsId");
        }

        public StringPrefEditorField<TossPrefEditor_> storeLink() {
            return stringField("storeLink");
        }

        public IntPrefEditorField<TossPrefEditor_> registeredVersion() {
            return intField("registeredVersion");
        }

        public FloatPrefEditorField<TossPrefEditor_> lastConfirmedVersion() {
            return floatField("lastConfirmedVersion");
        }

        public BooleanPrefEditorField<TossPrefEditor_> noticeNeverOpenToday() {
            return booleanField("noticeNeverOpenToday");
        }

        public StringPrefEditorField<TossPrefEditor_> lastNoticeMD5() {
            return stringField("lastNoticeMD5");
        }

        public LongPrefEditorField<TossPrefEditor_> lastVersionCheckTime() {
            return longField("lastVersionCheckTime");
        }

        public BooleanPrefEditorField<TossPrefEditor_> isPushShow() {
            return booleanField("isPushShow");
        }

        public IntPrefEditorField<TossPrefEditor_> devLevel() {
            return intField("devLevel");
        }

        public StringPrefEditorField<TossPrefEditor_> searchHistoryJson() {
            return stringField("searchHistoryJson");
        }

        public StringPrefEditorField<TossPrefEditor_> homeCardOrderJson() {
            return stringField("homeCardOrderJson");
        }

        public BooleanPrefEditorField<TossPrefEditor_> isShownPlaycard() {
            return booleanField("isShownPlaycard");
        }

        public BooleanPrefEditorField<TossPrefEditor_> isShownComplaincard() {
            return booleanField("isShownComplaincard");
        }

        public BooleanPrefEditorField<TossPrefEditor_> isShownTutorialcard() {
            return booleanField("isShownTutorialcard");
        }

        public LongPrefEditorField<TossPrefEditor_> installedTime() {
            return longField("installedTime");
        }

        public BooleanPrefEditorField<TossPrefEditor_> isShownProductListTutorial() {
            return booleanField("isShownProductListTutorial");
        }

    }

}
