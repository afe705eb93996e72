/*
 * Adds no behaviour to CalculatorPadLayout: each of the three constructors passes its arguments
 * straight through, so this pad differs from other pads only by its type.
 */
package in.android.calculator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pad of digits, the point and the evaluate key.
 */
public class CalculatorNumericPadLayout extends CalculatorPadLayout {

    public CalculatorNumericPadLayout(Context context) {
        super(context);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorNumericPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
