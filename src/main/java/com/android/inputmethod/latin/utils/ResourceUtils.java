package com.android.inputmethod.latin.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Utility methods for checking and retrieving integer resources in the values folder.
 */
public final class ResourceUtils {
    final private static String TAG = ResourceUtils.class.getSimpleName();

    private ResourceUtils() {
    }

    /**
     * Cache for overridden strings mapped by device.
     */
    private static final HashMap<String, String> overrideCache = new HashMap<String, String>();

    /**
     * Build info.
     */
    final private static String[] buildInfo = {
            "HARDWARE", Build.HARDWARE, "MODEL", Build.MODEL,
            "BRAND", Build.BRAND, "MANUFACTURER", Build.MANUFACTURER
    };

    /**
     * Build info for overrides, mapped from key to value.
     */
    final private static HashMap<String, String> buildOverrides = new HashMap<String, String>();

    /**
     * Build info for logging.
     */
    final private static String buildInfoString;

    static {
        final List<String> strings = new ArrayList<String>();
        // buildInfo holds key/value pairs, so there are length/2 iterations; an odd trailing entry
        // would be ignored.
        for (int i = 0; i < buildInfo.length / 2; i++) {
            final String key = buildInfo[i * 2];
            final String value = buildInfo[i * 2 + 1];
            buildOverrides.put(key, value);
            // This is done once at class load.
            strings.add(key + "=" + value);
        }
        // Gives a string such as "[HARDWARE=x MODEL=y BRAND=z MANUFACTURER=w]", used only in log
        // lines.
        buildInfoString = "[" + TextUtils.join(" ", strings) + "]";
    }

    /**
     * @return a cached overridden string value that matches the given build info
     *   mapping from an array of strings, e.g.
     *   {@code ["HARDWARE=hammerhead,2,1", "BRAND=google,-1,-1"]}.
     *   If none matches, returns the given {@code defaultValue}.
     */
    public static String getOverriddenString(final Resources res, final int id,
            final String defaultValue) {
        // Cache key must include orientation since landscape vs. portrait can have
        // different overrides.
        final String cacheKey = id + "-" + res.getConfiguration().orientation;
        // Defaults are cached too, so later calls for the same id and orientation return the first
        // default even if a different defaultValue is passed.
        if (overrideCache.containsKey(cacheKey))
            return overrideCache.get(cacheKey);
        final String[] overrideArray = res.getStringArray(id);
        if (overrideArray != null) {
            final String overrideValue = findMatchingOverride(buildOverrides, overrideArray);
            if (overrideValue != null) {
                Log.i(TAG, "Find override value: resource=" + res.getResourceEntryName(id)
                        + " build=" + buildInfoString + " override=" + overrideValue);
                overrideCache.put(cacheKey, overrideValue);
                return overrideValue;
            }
        }
        overrideCache.put(cacheKey, defaultValue);
        return defaultValue;
    }

    /**
     * @return the first string in an array of override strings that matches the given build info
     *   keys and values, or null if none matches.
     */
    static String findMatchingOverride(final HashMap<String, String> buildInfo,
            final String[] overrideArray) {
        if (overrideArray == null || buildInfo == null) {
            return null;
        }
        String matched = null;
        // The whole array is always scanned. Only the first match is kept, but later entries still
        // have their syntax checked and logged.
        for (final String checkedAssignment : overrideArray) {
            // Only the first comma splits the entry, so the value may itself contain commas, e.g.
            // "HARDWARE=hammerhead,2,1" gives condition "HARDWARE=hammerhead" and value "2,1".
            int comma = checkedAssignment.indexOf(',');
            if (comma < 0) {
                Log.w(TAG, "Array element has no comma: " + checkedAssignment);
                continue;
            }
            final String condition = checkedAssignment.substring(0, comma);
            // An entry with a leading comma is skipped rather than treated as matching every
            // build.
            if (condition.isEmpty()) {
                Log.w(TAG, "Array element has no condition: " + checkedAssignment);
                continue;
            }
            // A malformed condition drops only its own entry; the scan goes on.
            try {
                if (matchesCondition(buildInfo, condition) && matched == null) {
                    matched = checkedAssignment.substring(comma + 1);
                }
            } catch (ConditionSyntaxException e) {
                // Ignored.
                Log.w(TAG, "Syntax error, ignored", e);
            }
        }
        return matched;
    }

    /** Thrown when the syntax of the given conditional expression is incorrect. */
    static class ConditionSyntaxException extends Exception {
        public ConditionSyntaxException(final String message, final String condition) {
            this(message, condition, null);
        }

        public ConditionSyntaxException(final String message, final String condition,
                final Throwable throwable) {
            // The message ends with the offending condition, e.g. "Unknown key: COLOR=red".
            super(message + ": " + condition, throwable);
        }
    }

    /**
     * Takes a colon-separated list of string predicates of the form {@code key=pattern} and
     * matches each pattern against the build info value of its key. Sample conditions:
     *       "HARDWARE=flounder.*"
     *       "HARDWARE=flounder.*:MODEL=Nexus 9"
     * Order in the list is irrelevant. All the predicates must be true for the condition to be
     * true.
     * @param info the {@link HashMap} of build info.
     * @param conditions the conditions to inspect. Must not be {@code null}.
     * @return true if the conditions are satisfied in the given build.
     * @throws ConditionSyntaxException when the conditions are malformed.
     */
    private static boolean matchesCondition(final HashMap<String, String> info,
            final String conditions) throws ConditionSyntaxException {
        // Starts true and is cleared by any failing predicate. The loop does not stop early, so
        // every predicate still has its syntax checked.
        boolean result = true;
        // Iterate through each key=pattern in the condition.
        for (final String assignment : conditions.split(":")) {
            // Predicates are split on ':', so a pattern cannot contain ':'. Only the first '='
            // splits, so a pattern may contain '='.
            final int equals = assignment.indexOf('=');
            if (equals < 0) {
                throw new ConditionSyntaxException("Pattern has no '='", conditions);
            }
            final String key = assignment.substring(0, equals);
            final String actualValue = info.get(key);
            // With buildOverrides, the only known keys are HARDWARE, MODEL, BRAND and
            // MANUFACTURER, and they are case-sensitive.
            if (actualValue == null) {
                throw new ConditionSyntaxException("Unknown key", conditions);
            }
            final String valuePattern = assignment.substring(equals + 1);
            try {
                // String.matches anchors to the whole value, so "flounder" does not match
                // "flounder2"; use "flounder.*".
                if (!actualValue.matches(valuePattern)) {
                    result = false;
                }
            } catch (final PatternSyntaxException e) {
                throw new ConditionSyntaxException("Syntax error", conditions, e);
            }
        }
        return result;
    }

    /**
     * @return the screen width
     */
    public static int getScreenWidth(final Resources res) {
         return res.getDisplayMetrics().widthPixels;
    }

    /**
     * @param res towards which the dimensions are checked
     * @return the keyboard height as defined in the given {@link Resources}
     */
    public static int getKeyboardHeight(final Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();

        // The override string is multiplied by density, e.g. "250" at density 2.0 gives 500 px. A
        // non-numeric value makes Float.parseFloat throw.
        final String keyboardHeightString = getOverriddenString(res,
                R.array.keyboard_heights, null);

        final float keyboardHeight;
        if (TextUtils.isEmpty(keyboardHeightString)) {
            keyboardHeight = res.getDimension(R.dimen.config_default_keyboard_height);
        } else {
            // Override pixel value.
            keyboardHeight = Float.parseFloat(keyboardHeightString) * dm.density;
        }

        // With base and pbase both set to heightPixels, this gives that share of screen height,
        // e.g. 46% of 1920 is 883.2.
        final float maxRatio = res.getFraction(R.fraction.config_max_keyboard_height,
                dm.heightPixels, dm.heightPixels);
        final float minRatio = res.getFraction(R.fraction.config_min_keyboard_height,
                dm.heightPixels, dm.heightPixels);
        // A negative min fraction is read against screen width instead, with its sign flipped,
        // e.g. -50% of 1080 gives 540.
        final float minRatioAdjusted = minRatio >= 0 ? minRatio
                : -res.getFraction(R.fraction.config_min_keyboard_height,
                        dm.widthPixels, dm.widthPixels);
        // The max is applied first, so the min wins if the two conflict. The result is truncated
        // to int.
        return (int) Math.max(Math.min(keyboardHeight, maxRatio), minRatioAdjusted);
    }

    /**
     * @return true if the given fraction-type resource represents a non-negative fraction value.
     */
    public static boolean isNonNegativeFraction(final float value) {
        return value >= 0;
    }

    /**
     * @return true if the given integer-type resource represents a positive integer value
     *   for dimension pixel size.
     */
    public static boolean isPositive(final int value) {
        return value > 0;
    }

    /**
     * @return the fraction value of the given fraction-type resource.
     */
    public static float getFraction(final Resources res, final int resourceId) {
        // Base 1 returns the raw fraction, e.g. 50% or 50%p gives 0.5.
        final int base = 1;
        final int pbase = 1;
        return res.getFraction(resourceId, base, pbase);
    }

    /**
     * @return the fraction value of the given fraction-type resource, or {@code defaultValue}
     *   when the given array does not have a value of the specified index.
     */
    public static float getFractionOrDefault(final TypedArray a, final int index,
            final float defaultValue) {
        final int base = 1;
        final int pbase = 1;
        // peekValue returns null for an unset index. The type check keeps a non-fraction value
        // from being coerced.
        final TypedValue value = a.peekValue(index);
        return (value != null && isFractionType(value))
                ? a.getFraction(index, base, pbase, defaultValue)
                : defaultValue;
    }

    /**
     * @return the fraction value of the given fraction-type resource, or some negative value
     *   when the given array does not have a value of the specified index.
     */
    public static float getFractionOrUnset(final TypedArray a, final int index) {
        // -1 marks the value as unset; isNonNegativeFraction tells it apart from a real fraction.
        final float negativeDefault = -1;
        return getFractionOrDefault(a, index, negativeDefault);
    }

    /**
     * @return the dimension pixel size of the given dimension-pixel-size-type resource, or
     *   {@code -1} when the given array does not have a value of the specified index or the
     *   value's type is not dimension.
     */
    public static int getDimensionPixelSizeOrUnset(final TypedArray a, final int index) {
        final TypedValue value = a.peekValue(index);
        if (value != null && isDimensionType(value)) {
            final int negativeDefault = -1;
            return a.getDimensionPixelSize(index, negativeDefault);
        }
        return -1;
    }

    /**
     * @return the fraction or dimension value of a resource that can use either type.
     */
    public static float getFractionOrDimension(final TypedArray a, final int index,
            final int pbase, final float defaultValue) {
        final TypedValue value = a.peekValue(index);
        if (value != null) {
            if (isFractionType(value)) {
                // A fraction is scaled by pbase, e.g. 10% with pbase 1080 gives 108; a dimension
                // is returned in pixels.
                return a.getFraction(index, pbase, pbase, defaultValue);
            } else if (isDimensionType(value)) {
                return a.getDimension(index, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * @return the int value of the given int-type resource, or {@code defaultValue}.
     */
    public static int getIntOrDefault(final TypedArray a, final int index, final int defaultValue) {
        final TypedValue value = a.peekValue(index);
        if (value != null && isIntegerType(value)) {
            return a.getInt(index, defaultValue);
        }
        return defaultValue;
    }

    /**
     * @return true if the given resource value is fraction type
     */
    public static boolean isFractionType(final TypedValue value) {
        return value.type == TypedValue.TYPE_FRACTION;
    }

    /**
     * @return true if the given resource value is dimension type
     */
    public static boolean isDimensionType(final TypedValue value) {
        return value.type == TypedValue.TYPE_DIMENSION;
    }

    /**
     * @return true if the given resource value is integer type
     */
    public static boolean isIntegerType(final TypedValue value) {
        // The range includes the boolean and color types, so they count as integers here.
        return value.type >= TypedValue.TYPE_FIRST_INT
                && value.type <= TypedValue.TYPE_LAST_INT;
    }

    /**
     * @return true if the given resource value is string type
     */
    public static boolean isStringType(final TypedValue value) {
        return value.type == TypedValue.TYPE_STRING;
    }
}
