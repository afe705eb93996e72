/*
 * Two-way map between plain expression tokens (ASCII digits, '.', '/', '*', '-', function names
 * and "Infinity") and the strings shown to the user, built from the locale's number symbols and
 * from string resources. localize replaces every key with its value across the whole string, and
 * delocalize does the reverse. Iteration over a HashMap follows no fixed order, so neither method
 * applies its replacements in a set sequence.
 */
package app.calculator;

import in.android.calculator.R;

import android.content.Context;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SymbolMap {

    private final Map<String, String> symbolMap = new HashMap<>();

    public SymbolMap(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!context.getResources().getBoolean(R.bool.use_locale_digits)) {
            // With the resource flag off, the "nu-latn" keyword forces Latin digits whatever the
            // locale, so digits map to themselves.
            locale = new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("nu", "latn").build();
        }
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
        char zeroDigit = decimalFormatSymbols.getZeroDigit();
        this.symbolMap.put(".", String.valueOf(decimalFormatSymbols.getDecimalSeparator()));
        for (int i = 0; i <= 9; i++) {
            // Digits come from zeroDigit + i because each Unicode decimal digit set is a
            // contiguous run of ten; a zero of '0' gives '0' to '9'.
            this.symbolMap.put(Integer.toString(i), String.valueOf((char) (zeroDigit + i)));
        }
        this.symbolMap.put("/", context.getString(R.string.op_div));
        this.symbolMap.put("*", context.getString(R.string.op_mul));
        this.symbolMap.put("-", context.getString(R.string.op_sub));
        this.symbolMap.put("cos", context.getString(R.string.fun_cos));
        this.symbolMap.put("ln", context.getString(R.string.fun_ln));
        this.symbolMap.put("log", context.getString(R.string.fun_log));
        this.symbolMap.put("sin", context.getString(R.string.fun_sin));
        this.symbolMap.put("tan", context.getString(R.string.fun_tan));
        // '+' has no entry, so it passes through both directions unchanged.
        this.symbolMap.put("Infinity", context.getString(R.string.infinity));
    }

    public String delocalize(String str) {
        for (Map.Entry<String, String> entry : this.symbolMap.entrySet()) {
            str = str.replace(entry.getValue(), entry.getKey());
        }
        return str;
    }

    public String localize(String str) {
        for (Map.Entry<String, String> entry : this.symbolMap.entrySet()) {
            str = str.replace(entry.getKey(), entry.getValue());
        }
        return str;
    }
}
