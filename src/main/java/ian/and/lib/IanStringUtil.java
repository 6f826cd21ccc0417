/*
 * Input checks for strings. null and "" count as empty and fail both validators, and lengthCheck
 * counts null as length 0.
 */
package ian.and.lib;

import android.util.Patterns;

import java.util.regex.Pattern;

public class IanStringUtil {
    // Korean mobile numbers: 010, 011, 016, 017, 018, 019, with or without hyphens.
    private static final Pattern PHONE_NUMBER = Pattern.compile("^01[016789]-?\\d{3,4}-?\\d{4}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isValidEmail(String s) {
        return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isValidPhoneNumber(String s) {
        return !isEmpty(s) && PHONE_NUMBER.matcher(s).matches();
    }

    public static boolean lengthCheck(String s, int min, int max) {
        int len = s == null ? 0 : s.length();
        // Both bounds are inclusive: with min 2 and max 4, lengths 2, 3 and 4 pass.
        return min <= len && len <= max;
    }
}
