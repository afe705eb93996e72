/*
 * Turns the on-screen expression into a number. The symbol map first rewrites display symbols into
 * exp4j syntax. exp4j then evaluates the expression with ln and log redefined. Finally the number
 * is formatted according to the "show_exponential_result" preference and localized back. Every
 * path calls the listener exactly once and synchronously, with either a result or an error
 * resource.
 */
package in.android.calculator;

import app.calculator.AppUtils;
import app.calculator.SymbolMap;

import android.content.Context;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

import java.text.DecimalFormat;

/**
 * Evaluates the displayed expression with exp4j and reports the localized result at once.
 */
public class ExpressionEvaluator {

    public interface EvaluationListener {
        /**
         * errorResourceId is -1 when there is no error; result is empty on an error.
         */
        void onEvaluated(String input, String result, int errorResourceId);
    }

    // exp4j's own log is natural; here ln is natural and log is base 10.
    private static final Function LN = new Function("ln") {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };

    private static final Function LOG = new Function("log") {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };

    private final SymbolMap mSymbols;

    public ExpressionEvaluator(SymbolMap symbolMap) {
        mSymbols = symbolMap;
    }

    public void evaluate(String input, EvaluationListener listener, Context context) {
        String expression = mSymbols.delocalize(input);
        // An input that rewrites to nothing is not an error: the listener gets an empty result and
        // -1.
        if (expression.isEmpty()) {
            listener.onEvaluated(input, "", -1);
            return;
        }
        double value;
        try {
            value = new ExpressionBuilder(expression).function(LN).function(LOG).build().evaluate();
        } catch (ArithmeticException exception) {
            listener.onEvaluated(input, "", R.string.error_divide_by_zero);
            return;
        } catch (RuntimeException exception) {
            // exp4j reports a malformed expression with IllegalArgumentException or
            // EmptyStackException.
            listener.onEvaluated(input, "", R.string.error_syntax);
            return;
        }
        // Some inputs give NaN without an exception, for example ln of a negative number, because
        // Math.log returns NaN there.
        if (Double.isNaN(value)) {
            listener.onEvaluated(input, "", R.string.error_nan);
            return;
        }
        // The exponential pattern keeps up to five fraction digits, so 12 becomes 1.2E1 and
        // 123456789 becomes 1.23457E8.
        DecimalFormat format = AppUtils.getPreferences(context).getBoolean("show_exponential_result", false)
                ? new DecimalFormat("0.#####E0") : AppUtils.createDecimalFormat();
        listener.onEvaluated(input, mSymbols.localize(format.format(value)), -1);
    }

    public void reevaluate(CharSequence input, EvaluationListener listener, Context context) {
        evaluate(input.toString(), listener, context);
    }
}
