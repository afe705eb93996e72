/*
 * Keeps an EditText's text fitting its width. On every text change and every resize, fitTextSize
 * starts again from the size the view was inflated with and shrinks it in ten percent steps until
 * the text fits or the floor is reached. The maximum and minimum are fixed once in the
 * constructor. The listener hears about a change only when the chosen size differs from the
 * current one.
 */
package in.android.calculator;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An input that shrinks its text, down to half its given size, while the text is wider than the
 * view, and grows it back as text is removed.
 */
public class CalculatorEditText extends EditText {

    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(TextView textView, float oldSize);
    }

    private float mMaximumTextSize;
    private float mMinimumTextSize;
    private OnTextSizeChangeListener mOnTextSizeChangeListener;

    public CalculatorEditText(Context context) {
        this(context, null);
    }

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaximumTextSize = getTextSize();
        // The floor is half the inflated size, so 40 px gives 20 px.
        mMinimumTextSize = mMaximumTextSize / 2;
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        mOnTextSizeChangeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitTextSize();
    }

    private void fitTextSize() {
        // TextView's constructor sets text before the sizes here are known.
        if (mMaximumTextSize == 0) {
            return;
        }
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float size = mMaximumTextSize;
        // Before layout the width is zero or less, so the text keeps the maximum size.
        if (availableWidth > 0) {
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            String text = getText().toString();
            while (size > mMinimumTextSize && paint.measureText(text) > availableWidth) {
                // Each step keeps 90 percent and clamps at the floor: from 40 px the sizes run 36,
                // 32.4, 29.16, 26.24, 23.62, 21.26 and then stop at exactly 20 instead of going
                // lower.
                size = Math.max(size * 0.9f, mMinimumTextSize);
                paint.setTextSize(size);
            }
        }
        float oldSize = getTextSize();
        if (size != oldSize) {
            // The unit is pixels because the stored sizes come from getTextSize, which reports
            // pixels; the default unit, scaled pixels, would scale them a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (mOnTextSizeChangeListener != null) {
                mOnTextSizeChangeListener.onTextSizeChanged(this, oldSize);
            }
        }
    }
}
