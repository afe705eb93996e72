package app.calculator;

import android.content.Context;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A two-way table between canonical tokens (digits, '.', operators, function names, "Infinity")
 * and their display strings. '+' has no entry, so it passes through unchanged both ways.
 */
public class SymbolMap {

    private final Map symbolMap = new HashMap();

    public SymbolMap(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // When this boolean resource is false, digits are forced to Latin through the "nu" Unicode
        // locale keyword. Otherwise the locale's own digits are kept.
        if (!context.getResources().getBoolean(2130968579)) {
            locale = new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("nu", "latn").build();
        }
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
        char zeroDigit = decimalFormatSymbols.getZeroDigit();
        Map map = this.symbolMap;
        map.put(".", String.valueOf(decimalFormatSymbols.getDecimalSeparator()));
        // This assumes the ten digits are consecutive code points from the zero digit. With zero
        // '0', "7" maps to '7'.
        for (int i = 0; i <= 9; i++) {
            this.symbolMap.put(Integer.toString(i), String.valueOf((char) (zeroDigit + i)));
        }
        Map map2 = this.symbolMap;
        map2.put("/", context.getString(2131820755));
        Map map3 = this.symbolMap;
        map3.put("*", context.getString(2131820757));
        Map map4 = this.symbolMap;
        map4.put("-", context.getString(2131820760));
        Map map5 = this.symbolMap;
        map5.put("cos", context.getString(2131820632));
        Map map6 = this.symbolMap;
        map6.put("ln", context.getString(2131820633));
        Map map7 = this.symbolMap;
        map7.put("log", context.getString(2131820634));
        Map map8 = this.symbolMap;
        map8.put("sin", context.getString(2131820635));
        Map map9 = this.symbolMap;
        map9.put("tan", context.getString(2131820636));
        Map map10 = this.symbolMap;
        map10.put("Infinity", context.getString(2131820649));
    }

    public String delocalize(String str) {
        // Entries are applied one after another over the whole string, in HashMap order. A clean
        // round trip relies on no display string containing another entry's token.
        for (Map.Entry entry : (Set<Map.Entry>) this.symbolMap.entrySet()) {
            str = str.replace((CharSequence) entry.getValue(), (CharSequence) entry.getKey());
        }
        return str;
    }

    public String localize(String str) {
        for (Map.Entry entry : (Set<Map.Entry>) this.symbolMap.entrySet()) {
            str = str.replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
        }
        return str;
    }
}
