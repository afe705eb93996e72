/*
 * Gives key pads a GridLayout type of their own without changing how GridLayout works: the
 * constructors forward context, attributes and default style unchanged, so rows, columns and spans
 * are whatever GridLayout makes of the attributes.
 */
package in.android.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * A key pad: a grid of keys whose column count the layout gives.
 */
public class CalculatorPadLayout extends GridLayout {

    public CalculatorPadLayout(Context context) {
        super(context);
    }

    public CalculatorPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
