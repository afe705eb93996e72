/*
 * Editable buffer for the calculator input that normalises typing. Each insertion at the end is
 * delocalized through SymbolMap, filtered, then localized again before it is stored, so the text
 * keeps locale digits and operator glyphs. While operatorEntered is false, the first non-empty
 * append replaces the whole buffer instead of extending it.
 */
package app.calculator;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public class ExpressionEditable extends SpannableStringBuilder {
    private final SymbolMap symbols;
    private boolean operatorEntered;

    public ExpressionEditable(CharSequence charSequence, SymbolMap symbolMap, boolean operatorEntered) {
        super(charSequence);
        this.symbols = symbolMap;
        this.operatorEntered = operatorEntered;
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence text, int textStart, int textEnd) {
        // Edits anywhere but the very end, such as deletions or insertions mid-text, skip all
        // filtering and count as input.
        if (start != length() || end != length()) {
            this.operatorEntered = true;
            return super.replace(start, end, text, textStart, textEnd);
        }
        String delocalize = this.symbols.delocalize(text.subSequence(textStart, textEnd).toString());
        if (delocalize.length() == 1) {
            String currentText = this.symbols.delocalize(toString());
            char charAt = delocalize.charAt(0);
            if (charAt == '*' || charAt == '+' || charAt == '-' || charAt == '/') {
                // A leading '*', '+' or '/' does not count as input; a leading '-' does
                if (start != 0 || charAt == '-') {
                    this.operatorEntered = true;
                }
            } else if (charAt == '.') {
                // Drop a second decimal point within the same number
                int lastIndexOf = currentText.lastIndexOf('.');
                // Example: on text "3.14" a typed '.' finds "14" after the last point, all digits,
                // so it is dropped; on "3.1+2" the tail "1+2" is not all digits, so it is kept.
                if (lastIndexOf != -1 && TextUtils.isDigitsOnly(currentText.substring(lastIndexOf + 1, start))) {
                    delocalize = "";
                }
            }
        }
        if (!this.operatorEntered && delocalize.length() > 0) {
            this.operatorEntered = true;
            // Start 0 with end at length() replaces all the old text: on "42" with operatorEntered
            // false, a typed '7' gives "7", while a typed '+' gives "42+".
            start = 0;
        }
        String localize = this.symbols.localize(delocalize);
        return super.replace(start, end, localize, 0, localize.length());
    }
}
