package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Kotlin's string functions (kotlin.text) in the form that Java code compiled from Kotlin calls
 * them: the "$default" entries take the bit mask of the arguments left out to their defaults
 * (bit n for the n-th argument after the receiver, from 0) and an unused marker.
 */
public class StringExtensionsKt {

    public static boolean contains$default(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(text, other, (mask & 2) == 0 && ignoreCase);
    }

    public static List<String> split$default(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object unused) {
        return StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) == 0 ? limit : 0);
    }

    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.replace(text, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }

    /** trim(): the text without leading and trailing whitespace. */
    public static CharSequence d0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
