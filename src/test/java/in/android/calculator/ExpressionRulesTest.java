/*
 * Checks the rules that apply while typing and evaluating, through SymbolMap, ExpressionEditable,
 * ExpressionEvaluator and CalculatorEditText, all built on the Robolectric application context.
 * Each test instance gets one context and one SymbolMap, shared by every object it creates. The
 * evaluate helper turns the evaluator's callback into a two-slot answer. One test writes a
 * preference partway through, so only the assertion after that write sees exponential formatting.
 */
package in.android.calculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Editable;

import app.calculator.AppUtils;
import app.calculator.ExpressionEditable;
import app.calculator.SymbolMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under typing and evaluation: display symbols, the editable, the evaluator.
 */
@RunWith(AppTestRunner.class)
public class ExpressionRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SymbolMap symbols = new SymbolMap(context);

    /**
     * Slot 0 holds the formatted result and slot 1 the error text, or null. The array is read as
     * soon as evaluate returns, so the helper relies on the callback having already run by then.
     */
    private String[] evaluate(String input) {
        String[] answer = new String[2];
        new ExpressionEvaluator(symbols).evaluate(input, (in, result, error) -> {
            answer[0] = result;
            // An error of -1 means none. Any other value is a string resource id, which is
            // resolved here to its text so tests can compare messages.
            answer[1] = error == -1 ? null : context.getString(error);
        }, context);
        return answer;
    }

    @Test
    public void symbolMapRoundTripsTheDisplaySymbols() {
        // The display form uses ×, −, ÷ and ∞. The test checks that delocalize maps them to *, -,
        // / and Infinity, and that localize restores the exact display string.
        String display = "cos(1)×2−ln(3)÷log(4)+sin(5)+tan(6.7)+∞";
        String canonical = symbols.delocalize(display);
        assertEquals("cos(1)*2-ln(3)/log(4)+sin(5)+tan(6.7)+Infinity", canonical);
        assertEquals(display, symbols.localize(canonical));
    }

    @Test
    public void editableReplacesAResultButContinuesItWithAnOperator() {
        // With a false third argument, appending a digit to "42" replaces the whole text, while
        // appending an operator first keeps "42" and extends it.
        Editable result = new ExpressionEditable("42", symbols, false);
        result.append("7");
        assertEquals("7", result.toString());

        Editable continued = new ExpressionEditable("42", symbols, false);
        continued.append("×");
        continued.append("2");
        assertEquals("42×2", continued.toString());

        // An edit before the end is kept as it is.
        Editable middle = new ExpressionEditable("42", symbols, false);
        // An insert at index 1 gives "452". After that edit, the append keeps the text and adds to
        // it, giving "4521" rather than "1".
        middle.insert(1, "5");
        middle.append("1");
        assertEquals("4521", middle.toString());
    }

    @Test
    public void editableDropsASecondPointInOneNumber() {
        // With true, a second point inside 12.5 is ignored. After "+3" a new number has begun, so
        // its first point is accepted.
        Editable input = new ExpressionEditable("12.5", symbols, true);
        input.append(".");
        assertEquals("12.5", input.toString());
        input.append("+3");
        input.append(".");
        assertEquals("12.5+3.", input.toString());
    }

    @Test
    public void evaluatorFormatsResults() {
        // Input 1234567.891 becomes "1,234,567.89": digits are grouped in threes and the result is
        // rounded to two decimals, which is also why π shows as "3.14".
        assertEquals("1,234,567.89", evaluate("1234567.891")[0]);
        assertEquals("−6", evaluate("2×−3")[0]);
        assertEquals("2", evaluate("log(100)")[0]);
        assertEquals("1", evaluate("ln(e)")[0]);
        assertEquals("3.14", evaluate("π")[0]);
        assertEquals("8", evaluate("2^(1+2)")[0]);
        // commit() writes the preference synchronously, so the next evaluate already reads it and
        // switches to exponential form.
        AppUtils.getPreferences(context).edit().putBoolean("show_exponential_result", true).commit();
        assertEquals("1.23457E6", evaluate("1234567.891")[0]);
    }

    @Test
    public void evaluatorReportsErrorsWithAnEmptyResult() {
        // Empty input gives an empty result and no error.
        assertEquals("", evaluate("")[0]);
        assertEquals(null, evaluate("")[1]);
        // An unclosed bracket and a trailing operator are both reported as syntax errors.
        assertEquals(context.getString(R.string.error_syntax), evaluate("2×(3")[1]);
        assertEquals(context.getString(R.string.error_syntax), evaluate("2+")[1]);
        assertEquals(context.getString(R.string.error_divide_by_zero), evaluate("1÷0")[1]);
        // The log of a negative number reports the NaN error and, like every error, leaves the
        // result empty.
        assertEquals(context.getString(R.string.error_nan), evaluate("ln(−1)")[1]);
        assertEquals("", evaluate("ln(−1)")[0]);
    }

    @Test
    public void inputShrinksItsTextDownToHalfAndGrowsBack() {
        CalculatorEditText input = new CalculatorEditText(context);
        float[] oldSize = {0};
        input.setOnTextSizeChangeListener((view, old) -> oldSize[0] = old);
        input.setText("1");
        // The view is only 20 pixels wider than its padding, so the 30-digit text cannot fit.
        // Layout must run first so the view knows its width.
        input.layout(0, 0, input.getPaddingLeft() + input.getPaddingRight() + 20, 100);
        float full = input.getTextSize();
        input.setText("123456789012345678901234567890");
        // The listener receives the size in use before the shrink, which is the full size.
        assertEquals(full, oldSize[0], 0);
        // The text shrinks no further than half of its full size. Setting short text again
        // restores the full size.
        assertEquals(full / 2, input.getTextSize(), 0);
        input.setText("1");
        assertEquals(full, input.getTextSize(), 0);
    }
}
