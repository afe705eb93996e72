package in.android.calculator;

import app.calculator.AppUtils;
import app.calculator.CalculatorDatabase;
import app.calculator.ExpressionEditable;
import app.calculator.HistoryDialog;
import app.calculator.SymbolMap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalculatorFragment extends Fragment implements CalculatorEditText.OnTextSizeChangeListener, ExpressionEvaluator.EvaluationListener, View.OnLongClickListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {


    /**
     * Bundle key for the DisplayState ordinal; the class-name prefix keeps it apart from other
     * entries in the same saved-state Bundle. onSaveInstanceState writes it and onCreateView reads
     * it back with INPUT as the default.
     */
    private static final String STATE_KEY = CalculatorFragment.class.getName() + "_currentState";

    /**
     * Bundle key for the current expression, stored delocalized through mSymbols and localized
     * again when onCreateView restores it.
     */
    private static final String EXPRESSION_KEY = CalculatorFragment.class.getName() + "_currentExpression";
    // Codec for localizing and delocalizing expressions
    private SymbolMap mSymbols;

    // Current calculator display state
    private DisplayState mDisplayState;

    // Basic pad buttons
    private View mFunctionButton1;
    private View mFunctionButton2;
    private View mFunctionButton3;
    private View mFunctionButton4;
    private View mFunctionButton5;
    private View mBasicPadButton1;
    private View mBasicPadButton2;
    private View mBasicPadButton3;
    private View mBasicPadButton4;
    private View mBasicPadButton5;
    private View mBasicPadButton6;
    private View mBasicPadButton7;
    /**
     * The next and previous pad-page buttons swap visibility when pressed, so only one of them
     * shows at a time; onClick also moves workspaceViewPager one page in the matching direction.
     */
    private View nextTabButton;
    private View previousTabButton;
    /**
     * Pressing and holding this indicator runs repeated backspaces through the touch listener set
     * in onCreateView; its plain click case in onClick does nothing.
     */
    private ImageView mErrorIndicator;
    private ImageView mButton_OverFlow;

    // Numeric pad buttons
    private View mDigitButton0;
    private View mDigitButton1;
    private View mDigitButton2;
    private View mDigitButton3;
    private View mDigitButton4;
    private View mDigitButton5;
    private View mDigitButton6;
    private View mDigitButton7;
    private View mDigitButton8;
    private View mDigitButton9;
    private View mClearButton;
    private View mDeleteButton;
    private View mDotButton;
    private View mEvaluateButton;

    // Scientific pad buttons
    private View mScientificPadButton1;
    private View mScientificPadButton2;
    private View mScientificPadButton3;
    private View mScientificPadButton4;
    private View mScientificPadButton5;
    /**
     * Its click goes to clearWorkspace, which opens the history dialog for the current workspace
     * number.
     */
    private Button mButton_ClearWorkspace;
    private Button mButton_ClearInput;

    /**
     * Both toasts are kept so that a newer message can cancel the one still on screen instead of
     * queueing behind it; mClearToast is shared by the "Nothing To Clear" and "Nothing To
     * Calculate" messages.
     */
    private Toast mClearToast;
    private Toast mClearedToast;
    private TableRow mKeyPadRow;
    private TabLayout mWorkspaceTab;
    private TextView mButton_WorkspaceName;

    // Workspace Widgets
    private CalculatorEditText mWorkspace1Input;
    private CalculatorEditText mWorkspace2Input;
    private CalculatorEditText mWorkspace3Input;
    private ViewPager workspaceViewPager;
    private CalculatorPadLayout mBasicPadLayout;

    private CalculatorNumericPadLayout mNumericPadLayout;
    private CalculatorPadLayout mScientificPadLayout;
    private View mWorkspace1Panel;
    private View mWorkspace2Panel;
    private View mWorkspace3Panel;
    private TextView mWorkspace1Result;
    private TextView mWorkspace2Result;
    private TextView mWorkspace3Result;
    /**
     * Number 1 to 3 of the selected workspace; stored with each history entry and passed to the
     * history dialog.
     */
    private int mCurrentWorkspace = 1;

    private SharedPreferences preferences;
    CalculatorDatabase mHistoryDatabase;
    /**
     * These three fields are rebound together by selectWorkspace and start out as workspace 1 in
     * onCreateView; the editing, evaluating and animating methods work through them rather than
     * through the per-workspace fields.
     */
    private View mCurrentPanel;
    private CalculatorEditText mCurrentInput;
    private TextView mCurrentResult;

    /**
     * Created in onCreateView on the thread that builds the view; schedules the repeating
     * backspace while the indicator is held.
     */
    Handler h;
    /**
     * Rebuilt on every press; kept in a field so ACTION_UP or ACTION_CANCEL can remove its pending
     * posts.
     */
    Runnable repeatRunnable;
    /**
     * False until the first delayed repeat has been scheduled; it picks between the 240 ms first
     * delay and the 120 ms later delays, and selectWorkspace resets it too.
     */
    boolean isAutoRepeating = false;
    /**
     * The animator set now running for a clear reveal or a result move, or null. Each set's end
     * listener clears it, and onSaveInstanceState ends it early so the views reach their final
     * state before being saved.
     */
    private Animator mCurrentAnimator;
    private final Object mLock = new Object();

    /**
     * {@link ExpressionEvaluator} instance used to evaluate the expression in the display text view and display the resulting
     * value or formatted parsing error.
     */
    private ExpressionEvaluator mEvaluator;
    /**
     * Created at the end of onCreateView; clearWorkspace is the only user.
     */
    private HistoryDialog workspaceDialog;

    /**
     * Selects the tab left or right of the selected one for the Ctrl+arrow shortcuts; any other
     * string is ignored. The position checks only test the selected index, so the null check on
     * the neighbouring tab is what stops the move when no tab exists there. Selecting a tab
     * reaches the tab listener set in onCreateView, which switches the workspace.
     */
    private void moveTab(String move){
        if(move.equals("left")) {
                if (mWorkspaceTab.getSelectedTabPosition() >= 0) {
                    TabLayout.Tab tabR = mWorkspaceTab.getTabAt(mWorkspaceTab.getSelectedTabPosition() - 1);
                    if (tabR != null) {
                        tabR.select();
                    }
                }
            } else if(move.equals("right")) {
                if (mWorkspaceTab.getSelectedTabPosition() <= 2) {
                    TabLayout.Tab tabR = mWorkspaceTab.getTabAt(mWorkspaceTab.getSelectedTabPosition() + 1);
                    if (tabR != null) {
                        tabR.select();
                    }
                }
            }
    }

    /**
     * Turns hardware keys on the input fields into calculator actions; true consumes the event and
     * false leaves it to the EditText. Ctrl+H opens the workspace history, Ctrl+Left and
     * Ctrl+Right switch workspace, Enter saves inputs and calculates, and forward delete clears
     * the expression.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FORWARD_DEL:
                // Forward delete clears on key-up. With or without Ctrl it returns false, so the
                // key is not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    clearInput();
                }
                return false;
            // Without Ctrl the H key is left to the field as ordinary typing. A Ctrl+H key-up is
            // not handled here and falls through; since its action is not ACTION_DOWN, the Left
            // and Right checks fail as well and the method returns false.
            case KeyEvent.KEYCODE_H:
                if (!event.isCtrlPressed()) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    clearWorkspace();
                    return true;
                }
                // fall through
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Reached directly for the Left arrow or by fall-through from an unhandled Ctrl+H;
                // only a Ctrl key-down moves the tab.
                if (!event.isCtrlPressed()) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    moveTab("left");
                    return true;
                }
                // fall through
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    moveTab("right");
                    return true;
                }
                return false;
            // Both key-down and key-up return true, so the field never receives Enter and no line
            // break is inserted; the work runs only on key-up, so one press calculates once.
            // Inputs are saved before calculate so the stored expressions match what is evaluated.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    saveWorkspaceInputs();
                    calculate();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * {@link TextWatcher} used to update the expression to be evaluated and decide which display state the
     * calculator should be in, reacting to the text input changes on the display.
     */
    public final TextWatcher mInputTextWatcher = new TextWatcher() {

        private static final int MAX_DIGIT = 10;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            new InputFilter.LengthFilter(MAX_DIGIT);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new InputFilter.LengthFilter(MAX_DIGIT);
            // Removes all whitespace and commas, so "1,234 + 5" becomes "1234+5". Writing the
            // cleaned text back re-enters this watcher, but the second pass finds nothing to
            // change, so it stops after one round. The cleaned text goes to mCurrentInput, the
            // selected workspace's input.
            String strdata = s.toString();
            String strdata1 = strdata.replaceAll("\\s+", "").strip().replaceAll(",", "");
            if (!s.toString().equals(strdata1)){
                CalculatorFragment.this.mCurrentInput.setText(strdata1.strip());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            new InputFilter.LengthFilter(MAX_DIGIT);
            s.toString().split("(?<=\\D)(?=\\d)");

            new DecimalFormat("#,###.##");

            // Any edit, including setText calls made by this class, returns the display to INPUT,
            // so the coming onEvaluated shows the answer as a live result. Whitespace and commas
            // are stripped again from the string handed to the evaluator.
            applyDisplayState(DisplayState.INPUT);
            String input = s.toString().replaceAll("\\s+", "").replaceAll(",", "");
            // Re-evaluate expression
            mEvaluator.evaluate(input, CalculatorFragment.this, getContext());
        }
    };

    /**
     * The {@link Editable.Factory} used to create the custom {@link ExpressionEditable} instances.
     */
    private final Editable.Factory mEditableFactory = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            // The flag is read when a new Editable is built, which happens on setText for any of
            // the three inputs, so it reflects the display state at that moment: true only in
            // INPUT or ERROR.
            boolean deletable = (mDisplayState == DisplayState.INPUT || mDisplayState == DisplayState.ERROR);

            return new ExpressionEditable(source, mSymbols, deletable);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Cursor position taken before any edit; the cursor placement in each case below is
        // computed from this value, not from the cursor after insertion.
        int sstart =  mCurrentInput.getSelectionStart();
        int id = v.getId();
        switch (id) {
            case R.id.button_ClearInput:
                clearInput();
                return;
            // Shows the previous pad page and swaps which pager arrow is visible.
            case R.id.button_previous_tab:
                workspaceViewPager.setCurrentItem(workspaceViewPager.getCurrentItem() - 1);
                nextTabButton.setVisibility(View.VISIBLE);
                previousTabButton.setVisibility(View.GONE);
                return;
            // The del button clears the whole expression with the reveal animation; removing
            // single characters comes from holding the error indicator.
            case R.id.del:
                clearInput();
                return;
            case R.id.dot: {
                // Finds the last '.' in the text before the cursor; if everything after it up to
                // the cursor is digits, that number already has a point and the press is ignored.
                // "3.14" with the cursor at 4 checks "14" and is ignored; "3." checks the empty
                // string, which isDigitsOnly accepts, so a second point is blocked; "3.1+2" checks
                // "1+2" and the point is inserted.
                CharSequence cht2 = mCurrentInput.getText().toString().subSequence(0, sstart);
                String xpm = mSymbols.delocalize(cht2.toString());
                int ds = cht2.toString().lastIndexOf('.');
                if (ds != -1){
                    // Only one decimal point per number
                    if (TextUtils.isDigitsOnly(xpm.substring(ds + 1, sstart))) {
                        return;
                    }
                }
                // Inserts the button label at the cursor and moves the cursor one character past
                // sstart, clamped to the text length.
                String insert = "" + ((Button) v).getText();
                mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), insert);
                int isetText = Math.min(sstart + 1, mCurrentInput.getText().length());
                mCurrentInput.setSelection(isetText);
                return;
            }
            case R.id.button_EvaluatePushButton:
                calculate();
                return;
            case R.id.button_ClearWorkspace:
                clearWorkspace();
                return;
            case R.id.button_OverflowMenu:
                showOverflowMenu(mButton_OverFlow);
                return;
            case R.id.numeric_pad:
                nextTabButton.setVisibility(View.VISIBLE);
                previousTabButton.setVisibility(View.GONE);
                return;
            // Tapping any of the three result views flips the exponential-display preference,
            // re-evaluates the current input and confirms the new mode in a toast. commit writes
            // synchronously, so the flipped value is already stored when reevaluate and the read
            // below run.
            case R.id.textView_InputResult:
                preferences.edit().putBoolean("show_exponential_result", !preferences.getBoolean("show_exponential_result", false)).commit();
                mEvaluator.reevaluate(mCurrentInput.getText(), this, getContext());
                if (preferences.getBoolean("show_exponential_result", false)) {
                    Toast.makeText(getActivity(), "Result Will Be Shown In Exponential Expression", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "Result Will Be Shown In Normal Expression", Toast.LENGTH_SHORT).show();
                return;
            case R.id.button_WorkspaceName:
                showWorkspaceMenu(mButton_WorkspaceName);
                return;
            // A short tap on clear does nothing; clearing is bound to its long press in
            // onLongClick.
            case R.id.clear:
            case R.id.tabErrorIndicator:
                return;
            // These five IDs are the ones looked up under basic_pad as mFunctionButton1 to
            // mFunctionButton5.
            case R.id.fun_cos:
            case R.id.fun_ln:
            case R.id.fun_log:
            case R.id.fun_sin:
            case R.id.fun_tan: {
                // Function buttons insert their label followed by an opening bracket
                TextView button = (Button) v;
                // Function buttons insert their label plus "(" and put the cursor after both; the
                // label "sin" at cursor 3 in "12+" gives "12+sin(" with the cursor at 7.
                int length = (button.getText() + "(").length();
                String insert = button.getText() + "(";
                mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), insert);
                int inserttw4 = Math.min(sstart + length, mCurrentInput.getText().length());
                mCurrentInput.setSelection(inserttw4);
                return;
            }
            case R.id.button_next_tab:
                workspaceViewPager.setCurrentItem(workspaceViewPager.getCurrentItem() + 1);
                nextTabButton.setVisibility(View.GONE);
                previousTabButton.setVisibility(View.VISIBLE);
                return;
            case R.id.sci_pi:
            case R.id.sci_power:
            case R.id.sci_bracket_open: {
                // In an empty field the selection cannot be past 0, so the delete branch never
                // runs and these three buttons insert nothing.
                if (mCurrentInput.length() == 0){
                    Editable mEditable = mCurrentInput.getEditableText();

                    int start = mCurrentInput.getSelectionStart();
                    if (start > 0) {
                        int startack =  mCurrentInput.getSelectionStart();
                        if (startack > 0) {
                            mEditable.delete(startack -1, start);
                            mCurrentInput.setSelection(startack -1);
                        }
                    }
                    return;
                }
                // With the cursor at the very start nothing is inserted either; these buttons need
                // a character before the cursor.
                int start = mCurrentInput.getSelectionStart();
                if (start <= 0) {
                    return;
                }
                // The one character before the cursor decides the path: if it holds one of the
                // R.string.pi, symbol_e, pi_b or symbol_e_2 strings it is replaced by the pressed
                // label; anything else falls through to the plain insert under sci_e.
                CharSequence subText = ((mCurrentInput.getText().toString())).subSequence(sstart - 1, sstart);
                boolean subString1 = subText.toString().contains(getString(R.string.pi));
                boolean subString2 = subText.toString().contains(getString(R.string.symbol_e));
                boolean subString5 = subText.toString().contains(getString(R.string.pi_b));
                boolean subString6 = subText.toString().contains(getString(R.string.symbol_e_2));
                if (subString1 || subString2 || subString5 || subString6) {
                    // Replace the preceding constant symbol with the pressed button's text
                    int start2Ack = mCurrentInput.getSelectionStart();
                    Editable mEditable = mCurrentInput.getEditableText();
                    if (start2Ack > 0) {
                        mEditable.delete(start2Ack - 1, start);
                        mCurrentInput.setSelection(sstart - 1);
                    }
                    // The label goes in where the symbol was and the cursor returns to sstart,
                    // which lies just after the label when the label is one character; a
                    // two-character expression ending in such a symbol keeps length 2 with the
                    // cursor at 2.
                    mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), ((Button) v).getText());
                    int configChange = Math.min(sstart, mCurrentInput.getText().length());
                    mCurrentInput.setSelection(configChange);
                    return;
                }
            }
            // fall through
            case R.id.sci_e:
                // After a character holding R.string.symbol_e a press only re-sets the cursor and
                // inserts nothing, so that symbol is not typed twice in a row. For the three
                // buttons falling through from above this check cannot match, since a preceding
                // symbol_e was already replaced there.
                if (mCurrentInput.getSelectionStart() > 0) {
                    if (mCurrentInput.getText().toString().subSequence(sstart - 1, sstart).toString().contains(getString(R.string.symbol_e))) {
                        mCurrentInput.setSelection(sstart);
                        return;
                    }
                    String insert2for = "" + ((Button) v).getText();
                    mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), insert2for);
                    int inserttw2for = Math.min(sstart + 1, mCurrentInput.getText().length());
                    mCurrentInput.setSelection(inserttw2for);
                    return;
                }
                // With the cursor at position 0 the label is inserted at the start without the
                // check.
                mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), ((Button) v).getText());
                int inserttw2for = Math.min(sstart + 1, mCurrentInput.getText().length());
                mCurrentInput.setSelection(inserttw2for);
                return;
            case R.id.digit_0:
            case R.id.digit_1:
            case R.id.digit_2:
            case R.id.digit_3:
            case R.id.digit_4:
            case R.id.digit_5:
            case R.id.digit_6:
            case R.id.digit_7:
            case R.id.digit_8:
            case R.id.digit_9:
            // Digits and every button without a case of its own, including the operators,
            // brackets, key_power and sci_bracket_close, insert their label here; every view
            // reaching this point must be a Button for the cast to work.
            default:
                String insert = "" + ((Button) v).getText();
                mCurrentInput.getText().insert(mCurrentInput.getSelectionStart(), insert);
                int isetText = Math.min(sstart + 1, mCurrentInput.getText().length());
                mCurrentInput.setSelection(isetText);
                return;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is the only way from the clear button to clearInput; returning true keeps
        // a click from following it.
        if (v.getId() == R.id.clear) {
            clearInput();
            return true;
        }
        return false;
    }

    /**
     * Four display states, saved as an ordinal in the Bundle, so reordering the constants changes
     * how saved states are restored. INPUT shows live results while typing, EVALUATE marks a
     * requested calculation, RESULT follows a finished result animation and ERROR a shown error.
     */
    public enum DisplayState {

        INPUT,

        EVALUATE,

        RESULT,

        ERROR
    }

    /**
     * Plays a circular reveal of the given color over the current workspace panel, centered on the given view, and then
     * fades it out.
     *
     * @param view     the view the reveal is centered on
     * @param id       the ID of the color used for the reveal animation
     * @param listener listener attached to the fade animation
     */
    private void animateClearReveal(final View view, final int id, Animator.AnimatorListener listener) {
        // The overlay belongs to the window's decor view, so the added view draws above the whole
        // fragment without taking part in layout.
        final ViewGroupOverlay overlay = (ViewGroupOverlay) getActivity().getWindow().getDecorView().getOverlay();

        final Rect padRect = new Rect();
        mCurrentPanel.getGlobalVisibleRect(padRect);
        // Create overlay view covering the current workspace panel
        final View overlayView = new View(getActivity());
        // Only bottom, left and right are copied from the panel's visible rectangle; top stays 0,
        // so the colored view spans from the top of the window down to the panel's bottom edge.
        overlayView.setBottom(padRect.bottom);
        overlayView.setLeft(padRect.left);
        overlayView.setRight(padRect.right);
        overlayView.setBackgroundColor(getResources().getColor(id));
        overlay.add(overlayView);
        // Determine coordinates of center of the view
        final int clearButtonCenter[] = new int[2];
        // Window coordinates of the view's center: its top-left location plus half its width and
        // height.
        view.getLocationInWindow(clearButtonCenter);
        clearButtonCenter[0] += view.getWidth() / 2;
        clearButtonCenter[1] += view.getHeight() / 2;

        // Determine reveal radius as the distance of the further top corner of the overlay view from the view center
        int centerX = clearButtonCenter[0] - overlayView.getLeft();
        int centerY = clearButtonCenter[1] - overlayView.getTop();
        double topLeftRadius = Math.sqrt(Math.pow(overlayView.getLeft() - centerX, 2d) + Math.pow(overlayView.getTop() - centerY, 2d));
        double topRightRadius = Math.sqrt(Math.pow(overlayView.getRight() - centerX, 2d) + Math.pow(overlayView.getTop() - centerY, 2d));
        // The end radius is the larger of the two distances worked out for the overlay's top
        // corners. With left and top at 0, right at 1080 and the center at (900, 400), the
        // top-left distance is about 985 and the top-right about 439, so the circle grows to about
        // 985.
        float endRadius = (float) Math.max(topLeftRadius, topRightRadius);

        // Create a circular reveal animator on the overlay view

        final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(overlayView, centerX, centerY, 0f, endRadius);
        // The reveal uses the platform's long animation time and the fade its medium one.
        revealAnimator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));

        final Animator fadeAnimator = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 0f);
        fadeAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // The caller's listener goes on the fade, not on the set, so its onAnimationStart runs
        // only after the reveal has fully covered the panel; clearInput and showErrorCode change
        // the display at that moment, out of sight under the color.
        fadeAnimator.addListener(listener);

        // Create an animator set that first runs the reveal animation and then the fade animation
        AnimatorSet animatorSet = new AnimatorSet();
        // Reveal first, then fade; the set's end listener removes the overlay view and clears
        // mCurrentAnimator once both have finished.
        animatorSet.play(revealAnimator).before(fadeAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.remove(overlayView);
                mCurrentAnimator = null;
            }
        });

        // Set current animator to the newly created and started animator set
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Save the current expression and result shown in the display to the Calculator history.
     */
    private void saveToHistory() {
        // Timestamp in the default locale and time zone, as year-month-day, then
        // hour:minute:second on a 24-hour clock.
        String date = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss").format(new Date());
        // Stores whatever the current input and result views hold at call time, tagged with the
        // workspace number.
        mHistoryDatabase.insertEntry(date, mCurrentInput.getText().toString(), mCurrentResult.getText().toString(), mCurrentWorkspace);
    }

    /**
     * Set the current state of the display to the specified state and set the color of the text displayed in the input
     * expression and result text views accordingly.
     *
     * @param displayState {@link DisplayState} of the current expression in the display
     */
    private void applyDisplayState(DisplayState displayState) {
        // Special case: No change in the display state
        if (mDisplayState == displayState) {
            // Colors change only when the state changes, so setting the same state twice does
            // nothing. mDisplayState is one value for all three workspaces, and the colors go only
            // to the views current at the time of the change.
            return;
        }

        // Save the new display state
        mDisplayState = displayState;

        // ERROR paints input and result in R.color.highlight; every other state uses the two fixed
        // light colors below.
        if (displayState == DisplayState.ERROR) {
            final int iTextColor = getResources().getColor(R.color.highlight);

            mCurrentInput.setTextColor(iTextColor);
            mCurrentResult.setTextColor(iTextColor);
            return;
        }
        mCurrentInput.setTextColor(Color.parseColor("#f7f8fc"));
        mCurrentResult.setTextColor(Color.parseColor("#cfd0d6"));
    }

    private void clearInput() {
        // Empty input only shows "Nothing To Clear", cancelling an earlier message so toasts do
        // not stack.
        if (TextUtils.isEmpty(mCurrentInput.getText())) {
            if (mClearToast != null) {
                mClearToast.cancel();
            }
            mClearToast = Toast.makeText(getActivity().getApplicationContext(), "Nothing To Clear", Toast.LENGTH_SHORT);
            mClearToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 260);
            mClearToast.show();
            return;
        }
        // An expression with a non-empty result is logged to history before it disappears; one
        // without a result is cleared without logging.
        if (!TextUtils.isEmpty(mCurrentInput.getText()) && !TextUtils.isEmpty(mCurrentResult.getText())) {
            saveToHistory();
        }

        // The earlier "cleared" toast is cancelled before the new one shows; the reveal then
        // centers on the delete button when it is visible, otherwise on the clear button.
        if (mClearedToast != null) {
            mClearedToast.cancel();
        }
        mClearedToast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.description_cleared_expression), Toast.LENGTH_SHORT);
        mClearedToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 260);
        mClearedToast.show();
        // Clear the current, non-empty expression by hiding it in a circular reveal animation centered on the clear button
        animateClearReveal(mDeleteButton.getVisibility() == View.VISIBLE ? mDeleteButton : mClearButton, R.color.background, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs when the fade starts, after the reveal covers the panel; clearing fires the
                // text watcher, which returns the state to INPUT and evaluates the empty text.
                mCurrentInput.getEditableText().clear();
            }
        });
    }

    /**
     * Runs a backspace on the main UI thread.
     */
    private void runBackspaceOnUi() {
        // Called from the repeat runnable of the held indicator; runOnUiThread runs
        // deleteCharacter on the main thread. When getActivity returns null the step is skipped,
        // but the runnable still schedules its next run.
        final Activity activity = getActivity();

        // Skips quietly when getActivity() returns null.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteCharacter();
                }
            });
        }
    }

    /**
     * Trigger an evaluation of the current expression.
     */
    private void calculate() {
        // Empty input only shows "Nothing To Calculate" and evaluates nothing.
        if (TextUtils.isEmpty(mCurrentInput.getText())) {
            if (mClearToast != null) {
                mClearToast.cancel();
            }
            mClearToast = Toast.makeText(getActivity().getApplicationContext(), "Nothing To Calculate", Toast.LENGTH_SHORT);
            mClearToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 260);
            mClearToast.show();
            return;
        }
        // EVALUATE is set before evaluating so onEvaluated takes the result or error branch
        // instead of updating the live result.
        applyDisplayState(DisplayState.EVALUATE);
        // Commas and whitespace are removed before evaluation, so "1,000 + 2" becomes "1000+2".
        String mInputSequence = mCurrentInput.getText().toString().replaceAll(",", "").strip().replaceAll("\\s+", "");
        mEvaluator.evaluate(mInputSequence.strip(), this, getContext());
        // History is written right after the evaluate call and stores the result view's text as it
        // stands at that moment.
        saveToHistory();
    }

    /**
     * Displays the message for an evaluation error.
     *
     * @param errorCode the string resource ID of the error message
     */
    private void showErrorCode(final int errorCode) {
        // From EVALUATE the error is revealed by a highlight-colored circle from the evaluate
        // button, with the switch to ERROR and the message happening as the fade starts; in any
        // other state the message replaces the result text at once.
        if (mDisplayState == DisplayState.EVALUATE) {
            // Reveal the highlight color centered on the evaluate button before showing the error
            animateClearReveal(mEvaluateButton, R.color.highlight, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Change the display state to ERROR; this turns the input expression text view and result text view red
                    applyDisplayState(DisplayState.ERROR);

                    // Show the error message
                    mCurrentResult.setText(errorCode);
                }
            });
        } else {
            mCurrentResult.setText(errorCode);
        }
    }

    /**
     * Animates the result text view into the place of the input expression text view and then moves the result into the
     * input for the {@link DisplayState#RESULT} display state.
     *
     * @param result the result of evaluating the current expression
     */
    private void animateResult(final String result) {
        // Calculate result text view translation and scale values
        final float mCursorScale = mCurrentInput.getTextSize() / mCurrentResult.getTextSize();
        // The result view is scaled by the ratio of the two text sizes so its text ends at the
        // input's size; an input of 48 px and a result of 24 px give a scale of 2.
        final float mCursorCurrentScale = 1f - mCursorScale;
        // Scaling happens about the view's center, so this offset holds the end edge of the text
        // area in place: that edge lies width/2 − paddingEnd from the center, scaling by s moves
        // it by that distance times (s − 1), and the translation times (1 − s) cancels it. With
        // width 600, paddingEnd 20 and s = 2 the offset is −280.
        final float mCursorTranslationX = (mCurrentResult.getWidth() / 2f - mCurrentResult.getPaddingEnd()) * (mCursorCurrentScale);
        // The same anchoring for the bottom of the text area, plus the gap between the two views'
        // bottoms and the difference in bottom padding, so the result's text lands on the input's
        // text area.
        final float mCursorTranslationY = (mCurrentResult.getHeight() / 2f - mCurrentResult.getPaddingBottom()) * (mCursorCurrentScale) + (mCurrentInput.getBottom() - mCurrentResult.getBottom()) + (mCurrentResult.getPaddingBottom() - mCurrentInput.getPaddingBottom());

        float mScale = mCursorScale;
        // mScale and mTranslationX copy the values above. The input is then moved up by its own
        // bottom coordinate, which puts its bottom edge at the top of its parent while the result
        // takes its place.
        float mTranslationX = mCursorTranslationX ;
        // Calculate input expression text view translation value
        float mTranslationY = -mCurrentInput.getBottom();

        // Calculate source and destination colors for the result text color animation
        final int sourceColor = mCurrentResult.getCurrentTextColor();
        // The result's color blends from its own to the input's, so after the move it looks like
        // input text.
        final int destinationColor = mCurrentInput.getCurrentTextColor();

        // Compose the result animator
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), sourceColor, destinationColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animate the result text color over the lifetime of the animation
                mCurrentResult.setTextColor((Integer) animation.getAnimatedValue());
            }
        });

        // Animate the translation and scale of the input expression text view, the result text view, and the result text
        // view color in parallel.
        AnimatorSet animatorSet = new AnimatorSet();
        // All six animations run together for the long animation time with an ease-in-out curve.
        Animator animator = ObjectAnimator.ofFloat(mCurrentResult, View.SCALE_X, mScale);
        Animator animator2 = ObjectAnimator.ofFloat(mCurrentResult, View.SCALE_Y, mScale);
        Animator animator3 = ObjectAnimator.ofFloat(mCurrentResult, View.TRANSLATION_X, mTranslationX);
        Animator animator4 = ObjectAnimator.ofFloat(mCurrentResult, View.TRANSLATION_Y, mCursorTranslationY);
        Animator animator5 = ObjectAnimator.ofFloat(mCurrentInput, View.TRANSLATION_Y, mTranslationY);
        animatorSet.playTogether(colorAnimator, animator, animator2, animator3, animator4, animator5);
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The result text is set as the animation starts, so the moving view shows the
                // final result.
                mCurrentResult.setText(result);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset the result text view and input expression text view position and size
                mCurrentResult.setTextColor(sourceColor);
                // The result view gets back its original color, scale and offsets, and the input
                // its position, before the input takes over the text.
                mCurrentResult.setScaleX(1f);
                mCurrentResult.setScaleY(1f);
                mCurrentResult.setTranslationX(0f);
                mCurrentResult.setTranslationY(0f);
                mCurrentInput.setTranslationY(0);

                // Grouping commas are removed before the result becomes the new input, the same
                // characters the text watcher strips.
                String r = result.toString().replace(",", "");

                // setText fires the text watcher, which switches to INPUT and re-evaluates; RESULT
                // is applied after it, so RESULT is the state that remains.
                mCurrentInput.setText(r);
                applyDisplayState(DisplayState.RESULT);
                // Cursor at the end so further typing continues after the result.
                mCurrentInput.setSelection(mCurrentInput.getText().length());
                mCurrentAnimator = null;
            }
        });

        // Set current animator to the newly created and started animator set
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvaluated(String input, String result, int errorResourceId) {
        // Branch order matters: in INPUT the result is shown as given, whatever the error id;
        // otherwise an error id other than −1 shows the error, a non-empty result is animated into
        // the input, and an empty result during EVALUATE returns to INPUT. In RESULT or ERROR with
        // no error and an empty result only the focus changes.
        if (mDisplayState == DisplayState.INPUT) {
            // Continue showing the live result on the display
            mCurrentResult.setText(result);
        } else if (errorResourceId != -1) {
            // Show the error message
            showErrorCode(errorResourceId);
        } else if (!TextUtils.isEmpty(result)) {
            // Show the result
            animateResult(result);
        } else if (mDisplayState == DisplayState.EVALUATE) {
            // Reset the display in the input state
            applyDisplayState(DisplayState.INPUT);
        }
        // Focus returns to the current input after every evaluation, so the key listener on it
        // keeps receiving hardware keys.
        mCurrentInput.requestFocus();
        Log.d("calc_inp_onEvalute", result+"");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextSizeChanged(final TextView textView, float oldSize) {
        if (mDisplayState != DisplayState.INPUT) {
            // Only animate text changes applied in the input state; otherwise, ignore the text size change
            return;
        }
        // The view starts at a scale that makes the new size look like the old one and eases back
        // to scale 1, keeping the end and bottom edges of the text area fixed. An old size of 48
        // and a new one of 32 give a start scale of 1.5. Only workspace 1's input registers this
        // listener.
        final float mCursorScale = oldSize / textView.getTextSize();
        final float mCursorCurrentScale = 1f - mCursorScale;
        final float mCursorTranslationX = (textView.getWidth() / 2f - textView.getPaddingEnd()) * (mCursorCurrentScale);
        final float mCursorTranslationY = (textView.getHeight() / 2f - textView.getPaddingBottom()) * (mCursorCurrentScale);

        // Animate the input expression text view's text size change
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = ObjectAnimator.ofFloat(textView, View.SCALE_X, mCursorScale, 1f);
        Animator animator2 = ObjectAnimator.ofFloat(textView, View.SCALE_Y, mCursorScale, 1f);
        Animator animator3 = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, mCursorTranslationX, 0f);
        Animator animator4 = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, mCursorTranslationY, 0f);
        animatorSet.playTogether(animator, animator2, animator3, animator4);
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Inputs and results are saved on every pause and again in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveWorkspaceInputs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inputs are reloaded from preferences unless "savedata" is false, and the loaded text
        // replaces anything restored from the Bundle. Afterwards the cursor goes to the end and
        // the current input is evaluated for its live result.
        if (AppUtils.getPreferences(getActivity()).getBoolean("savedata", true)) {
            loadWorkspaceInputs();
        }
        mCurrentInput.setSelection(mCurrentInput.getText().length());
        mEvaluator.evaluate(mCurrentInput.getText().toString(), this, getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Force any animations in progress to end immediately
        if (mCurrentAnimator != null) {
            // Ending the running animator runs its end listener now, so a result still moving is
            // already copied into the input, with the state RESULT, when the values below are
            // written.
            mCurrentAnimator.end();
        }

        // Save the last display state and the current input expression
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY, mDisplayState.ordinal());
        // Only the current workspace's expression goes into the Bundle, delocalized; the other
        // workspaces depend on the preferences written in onPause and onStop.
        outState.putString(EXPRESSION_KEY, mSymbols.delocalize(mCurrentInput.getText().toString()));
    }

    @Override
    public void onStop() {
        super.onStop();
        saveWorkspaceInputs();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handles the items of both popup menus.
        switch (menuItem.getItemId()) {
            case R.id.about: {
                startActivity(new Intent(getActivity(), About.class));
                break;
            }
            case R.id.night_mode: {
                // Night mode flips with commit, so the new value is stored before applyNightMode
                // runs; the hosting activity must be a MainActivity for the cast to work.
                preferences.edit().putBoolean("night_mode", !preferences.getBoolean("night_mode", AppUtils.nightModeDefault)).commit();
                ((MainActivity) getActivity()).applyNightMode();
                break;
            }
            case R.id.showExponential: {
                // The same toggle as tapping a result view, written with apply; apply updates the
                // in-memory preferences at once, so reevaluate already sees the new value.
                preferences.edit().putBoolean("show_exponential_result", !preferences.getBoolean("show_exponential_result", false)).apply();
                mEvaluator.reevaluate(mCurrentInput.getText(), CalculatorFragment.this, getContext());
                break;
            }
            case R.id.privacy:{
                AppUtils.openUrl(getActivity(), "https://app.example/index.php/privacy-policy/");
                break;
            }
            case R.id.terms:{
                AppUtils.openUrl(getActivity(), "https://app.example/index.php/terms-conditions/");
                break;
            }
            case R.id.workspace1Instant: {
                // After switching, restoreWorkspaceTab reads the stored workspace back and selects
                // the matching tab so the tab strip follows the menu choice.
                selectWorkspace(1);
                restoreWorkspaceTab();
                break;
            }
            case R.id.workspace2Instant: {
                selectWorkspace(2);
                restoreWorkspaceTab();
                break;
            }
            case R.id.workspace3Instant: {
                selectWorkspace(3);
                restoreWorkspaceTab();
                break;
            }
            default:
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    /**
     * Each input gets its stored expression, or "12" when nothing is stored yet; every setText
     * runs through the editable factory and the text watcher, and the state ends as INPUT.
     */
    public void loadWorkspaceInputs(){
        SharedPreferences sharedPreferences = AppUtils.getPreferences(getContext());
        String workspace1Expression = sharedPreferences.getString("calc_workspace1_input", "12");
        mWorkspace1Input.setText(""+workspace1Expression);

        String workspace2Expression = sharedPreferences.getString("calc_workspace2_input", "12");
        mWorkspace2Input.setText(""+workspace2Expression);

        String workspace3Expression = sharedPreferences.getString("calc_workspace3_input", "12");
        mWorkspace3Input.setText(""+workspace3Expression);
        applyDisplayState(DisplayState.INPUT);
    }

    /**
     * Writes all three input and result texts under their own keys; apply returns without waiting
     * for the disk write.
     */
    public void saveWorkspaceInputs(){
        SharedPreferences.Editor editor = AppUtils.getPreferences(getContext()).edit();
        editor.putString("calc_workspace1_input", mWorkspace1Input.getText().toString());
        editor.putString("calc_workspace1_output", mWorkspace1Result.getText().toString());
        editor.putString("calc_workspace2_input", mWorkspace2Input.getText().toString());
        editor.putString("calc_workspace2_output", mWorkspace2Result.getText().toString());
        editor.putString("calc_workspace3_input", mWorkspace3Input.getText().toString());
        editor.putString("calc_workspace3_output", mWorkspace3Result.getText().toString());
        editor.apply();
    }

    /**
     * The stored workspace name picks which of the first three menu items is checked, so
     * popup_workspace_menu must keep its items in workspace order; an unknown name checks nothing.
     */
    public void showWorkspaceMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        // Inflating the Popup using xml file
        getActivity().getMenuInflater().inflate(R.menu.popup_workspace_menu, popupMenu.getMenu());

        // Check the currently selected workspace
        switch (preferences.getString("calc_workspace", "workspace1")){
            case "workspace1":
                popupMenu.getMenu().getItem(0).setChecked(true);
                break;
            case "workspace2":
                popupMenu.getMenu().getItem(1).setChecked(true);
                break;
            case "workspace3":
                popupMenu.getMenu().getItem(2).setChecked(true);
                break;
            default:
                break;
        }
        // registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    public void showOverflowMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        // Inflating the Popup using xml file
        getActivity().getMenuInflater().inflate(R.menu.popup_overflow_menu, popupMenu.getMenu());

        // The first two overflow items are checked by position, night mode at 0 and exponential
        // display at 1, so the menu resource must keep that order.
        if (preferences.getBoolean("night_mode", AppUtils.nightModeDefault)) {
            popupMenu.getMenu().getItem(0).setChecked(true);
        }
        if (preferences.getBoolean("show_exponential_result", false)) {
            popupMenu.getMenu().getItem(1).setChecked(true);
        }
        // registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Removes the character before the selection start together with any selected text, then puts
     * the cursor where that character was. "12345" with "34" selected (start 2, end 4) becomes
     * "15" with the cursor at 1; with no selection and the cursor at 3 it becomes "1245". Nothing
     * happens when the selection starts at 0.
     */
    private void deleteCharacter() {
        Editable mEditable = mCurrentInput.getEditableText();

        int length = mCurrentInput.getSelectionStart();
        length = mEditable.length();
        int start = mCurrentInput.getSelectionEnd();
        if (start > 0) {
            int startack =  mCurrentInput.getSelectionStart();
            if (startack > 0) {
                mEditable.delete(startack -1, start);
                mCurrentInput.setSelection(startack -1);
            }
        }

    }

    /**
     * Takes 1, 2 or 3; any other value leaves the three current fields null, and the calls after
     * the if-chain then fail. For a valid number it rebinds the current views, shows the number on
     * the workspace button, stores the choice under "calc_workspace", resets the state to INPUT,
     * focuses the input with the cursor at its end and evaluates it for a live result.
     */
    private void selectWorkspace (int workspace) {
        mCurrentPanel = null;
        mCurrentInput = null;
        mCurrentResult = null;
        // A hold in progress keeps deleting, now from the newly bound input because
        // deleteCharacter reads mCurrentInput; resetting the flag makes its next repeat wait the
        // longer first delay again.
        isAutoRepeating = false;

        if (workspace == 1){
            mCurrentPanel = mWorkspace1Panel;
            mCurrentInput = mWorkspace1Input;
            mCurrentResult = mWorkspace1Result;
            mCurrentWorkspace = 1;
            mButton_WorkspaceName.setText("1");
            preferences.edit().putString("calc_workspace", "workspace1").apply();

        }
        else if (workspace == 2){
            mCurrentPanel = mWorkspace2Panel;
            mCurrentInput = mWorkspace2Input;
            mCurrentResult = mWorkspace2Result;
            mCurrentWorkspace = 2;
            mButton_WorkspaceName.setText("2");
            preferences.edit().putString("calc_workspace", "workspace2").apply();
        }
        else if (workspace == 3){
            mCurrentPanel = mWorkspace3Panel;
            mCurrentInput = mWorkspace3Input;
            mCurrentResult = mWorkspace3Result;
            mCurrentWorkspace = 3;
            mButton_WorkspaceName.setText("3");
            preferences.edit().putString("calc_workspace", "workspace3").apply();
        }
        applyDisplayState(DisplayState.INPUT);
        mCurrentInput.requestFocus();
        mCurrentInput.setSelection(mCurrentInput.getText().length());
        mEvaluator.evaluate(mCurrentInput.getText().toString(), CalculatorFragment.this, getContext());
    }

    /**
     * Opens the history dialog for the current workspace number; used by the clear-workspace
     * button and Ctrl+H.
     */
    private void clearWorkspace() {
        workspaceDialog.showHistory(mCurrentWorkspace);
    }

    /**
     * Reads the stored workspace, selects its tab and then calls selectWorkspace itself. Selecting
     * the tab also reaches the tab listener from onCreateView, so the same workspace can be bound
     * twice in a row. An unknown stored value changes nothing, leaving workspace 1 bound from
     * onCreateView.
     */
    private void restoreWorkspaceTab() {
        String currentWorkspace = AppUtils.getPreferences(getContext()).getString("calc_workspace", "workspace1");
        switch (currentWorkspace) {
            case "workspace1":
                TabLayout.Tab tab1 = mWorkspaceTab.getTabAt(0);
                if (tab1 != null) {
                    tab1.select();
                }
                selectWorkspace(1);
                break;
            case "workspace2":
                TabLayout.Tab tab2 = mWorkspaceTab.getTabAt(1);
                if (tab2 != null) {
                    tab2.select();
                }
                selectWorkspace(2);
                break;
            case "workspace3":
                TabLayout.Tab tab3 = mWorkspaceTab.getTabAt(2);
                if (tab3 != null) {
                    tab3.select();
                }
                selectWorkspace(3);
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the views, binds workspace 1 as current, restores the saved state, attaches
        // listeners, applies night-mode colors and finally binds the stored workspace. The
        // editable factory and the display state must be in place before the restored text is set,
        // and the text watcher is attached only after it.
        final View inflatedView = inflater.inflate(R.layout.calculator_fragment, container, false);

        mWorkspace1Panel = inflatedView.findViewById(R.id.workspace_1_panel);
        mWorkspace2Panel = inflatedView.findViewById(R.id.workspace_2_panel);
        mWorkspace3Panel = inflatedView.findViewById(R.id.workspace_3_panel);

        // Each panel holds its own views under the same IDs, so each lookup is scoped to its
        // panel.
        mWorkspace1Input = mWorkspace1Panel.findViewById(R.id.CalculatorInputEditText);
        mWorkspace2Input = mWorkspace2Panel.findViewById(R.id.CalculatorInputEditText);
        mWorkspace3Input = mWorkspace3Panel.findViewById(R.id.CalculatorInputEditText);

        mWorkspace1Result = (TextView) mWorkspace1Panel.findViewById(R.id.textView_InputResult);
        mWorkspace2Result = (TextView) mWorkspace2Panel.findViewById(R.id.textView_InputResult);
        mWorkspace3Result = (TextView) mWorkspace3Panel.findViewById(R.id.textView_InputResult);

        workspaceViewPager = inflatedView.findViewById(R.id.workspace_view_pager);

        mBasicPadLayout = (CalculatorPadLayout) inflatedView.findViewById(R.id.basic_pad);
        mNumericPadLayout = (CalculatorNumericPadLayout) inflatedView.findViewById(R.id.numeric_pad);
        mScientificPadLayout = (CalculatorPadLayout) inflatedView.findViewById(R.id.scientific_pad);

        mKeyPadRow = (TableRow) inflatedView.findViewById(R.id.secondTable1);
        mClearButton = inflatedView.findViewById(R.id.clear);
        mDeleteButton = inflatedView.findViewById(R.id.del);
        // The evaluate button is looked up in the numeric pad first; if it is missing there or not
        // visible, the one in the scientific pad is used instead.
        mEvaluateButton = (inflatedView.findViewById(R.id.numeric_pad))
                .findViewById(R.id.button_EvaluatePushButton);
        mFunctionButton4 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.fun_sin);
        mFunctionButton1 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.fun_cos);
        mFunctionButton5 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.fun_tan);
        mFunctionButton2 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.fun_ln);
        mFunctionButton3 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.fun_log);
        mBasicPadButton1 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.op_add);
        mBasicPadButton2 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.bracket_open);
        mBasicPadButton3 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.bracket_close);
        mBasicPadButton4 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.op_div);
        mBasicPadButton5 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.key_power);
        mBasicPadButton6 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.op_sub);
        mBasicPadButton7 = (inflatedView.findViewById(R.id.basic_pad))
                .findViewById(R.id.op_mul);
        nextTabButton = (inflatedView.findViewById(R.id.pad_page_buttons))
                .findViewById(R.id.button_next_tab);
        previousTabButton = (inflatedView.findViewById(R.id.pad_page_buttons))
                .findViewById(R.id.button_previous_tab);
        mDigitButton0 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_0));
        mDigitButton1 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_1));
        mDigitButton2 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_2));
        mDigitButton3 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_3));
        mDigitButton4 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_4));
        mDigitButton5 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_5));
        mDigitButton6 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_6));
        mDigitButton7 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_7));
        mDigitButton8 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_8));
        mDigitButton9 = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.digit_9));
        mDotButton = (inflatedView
                .findViewById(R.id.numeric_pad).findViewById(R.id.dot));
        mScientificPadButton2 = (inflatedView
                .findViewById(R.id.scientific_pad).findViewById(R.id.sci_power));
        mScientificPadButton3 = (inflatedView
                .findViewById(R.id.scientific_pad).findViewById(R.id.sci_bracket_open));
        mScientificPadButton5 = (inflatedView
                .findViewById(R.id.scientific_pad).findViewById(R.id.sci_e));
        mScientificPadButton1 = (inflatedView
                .findViewById(R.id.scientific_pad).findViewById(R.id.sci_pi));
        mScientificPadButton4 = (inflatedView
                .findViewById(R.id.scientific_pad).findViewById(R.id.sci_bracket_close));

        mWorkspaceTab = inflatedView.findViewById(R.id.calculator_workspace_tab_layout);
        mButton_WorkspaceName = (TextView) inflatedView.findViewById(R.id.button_WorkspaceName);
        mButton_ClearWorkspace  = (Button)
                inflatedView.findViewById(R.id.button_ClearWorkspace);
        mButton_ClearInput  = (Button)
                inflatedView.findViewById(R.id.button_ClearInput);
        mErrorIndicator = inflatedView.findViewById(R.id.tabErrorIndicator);
        mButton_OverFlow = inflatedView.findViewById(R.id.button_OverflowMenu);

        if (mEvaluateButton == null || mEvaluateButton.getVisibility() != View.VISIBLE) {
            mEvaluateButton = (inflatedView
                    .findViewById(R.id.scientific_pad).findViewById(R.id.button_EvaluatePushButton));
        }

        // Set up the expression symbol codec and the expression evaluator
        mSymbols = new SymbolMap(getContext());
        mEvaluator = new ExpressionEvaluator(mSymbols);

        // Workspace 1 is current until restoreWorkspaceTab at the end binds the stored one; the
        // restored text and the listeners below go to it through these fields.
        mCurrentPanel = mWorkspace1Panel;
        mCurrentInput = mWorkspace1Input;
        mCurrentResult = mWorkspace1Result;

        // The factory is set before any setText, so every text, the restored one included, becomes
        // an ExpressionEditable.
        mWorkspace1Input.setEditableFactory(mEditableFactory);
        mWorkspace2Input.setEditableFactory(mEditableFactory);
        mWorkspace3Input.setEditableFactory(mEditableFactory);

        // Applying state from savedInstanceState
        if (savedInstanceState == null) {
            // Bundle.EMPTY makes the two lookups below fall back to their defaults, INPUT and an
            // empty expression.
            savedInstanceState = Bundle.EMPTY;
        }
        applyDisplayState(DisplayState.values()[savedInstanceState.getInt(STATE_KEY, DisplayState.INPUT.ordinal())]);
        // The restored text reaches workspace 1's input before the text watcher is attached, so it
        // does not start an evaluation here.
        mCurrentInput.setText(mSymbols.localize(savedInstanceState.getString(EXPRESSION_KEY, "")));
        mCurrentInput.addTextChangedListener(mInputTextWatcher);

        // mCurrentInput is still workspace 1's input, so after these lines all three inputs share
        // the watcher and the key listener. mKeyListener is a field initializer, so it is already
        // set when the fragment is constructed.
        mWorkspace2Input.addTextChangedListener(mInputTextWatcher);
        mWorkspace3Input.addTextChangedListener(mInputTextWatcher);

        mCurrentInput.setOnKeyListener(mKeyListener);
        mWorkspace2Input.setOnKeyListener(mKeyListener);
        mWorkspace3Input.setOnKeyListener(mKeyListener);

        // Register the text size change listener on the input expression text view

        mCurrentInput.setOnTextSizeChangeListener(this);

        mErrorIndicator.setColorFilter(Color.parseColor("#ff0000"));

        // preferences is assigned here, before the click handlers and menus that read it can run;
        // only dark colors are set below, and in day mode the layout's own colors stay.
        preferences = AppUtils.getPreferences(getActivity());
        // Switching the keypad Theme as per night mode
        if (preferences.getBoolean("night_mode", AppUtils.nightModeDefault)){
            // We are in Night Mode
            mNumericPadLayout.setBackgroundColor(Color.parseColor("#202124"));
            mScientificPadLayout.setBackgroundColor(Color.parseColor("#202124"));
            mCurrentPanel.setBackgroundColor(Color.parseColor("#2D3033"));
            mWorkspace2Panel.setBackgroundColor(Color.parseColor("#2D3033"));
            mWorkspace3Panel.setBackgroundColor(Color.parseColor("#2D3033"));
            mKeyPadRow.setBackgroundColor(Color.parseColor("#202124"));
            mWorkspaceTab.setBackgroundColor(Color.parseColor("#2D3033"));
        }

        mClearButton.setOnLongClickListener(this);
        mEvaluateButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mFunctionButton4.setOnClickListener(this);
        mFunctionButton1.setOnClickListener(this);
        mFunctionButton5.setOnClickListener(this);
        mFunctionButton2.setOnClickListener(this);
        mFunctionButton3.setOnClickListener(this);
        mBasicPadButton1.setOnClickListener(this);
        mBasicPadButton2.setOnClickListener(this);
        mBasicPadButton3.setOnClickListener(this);
        mBasicPadButton4.setOnClickListener(this);
        mBasicPadButton5.setOnClickListener(this);
        mBasicPadButton6.setOnClickListener(this);
        mBasicPadButton7.setOnClickListener(this);
        nextTabButton.setOnClickListener(this);
        previousTabButton.setOnClickListener(this);
        mDigitButton0.setOnClickListener(this);
        mDigitButton1.setOnClickListener(this);
        mDigitButton2.setOnClickListener(this);
        mDigitButton3.setOnClickListener(this);
        mDigitButton4.setOnClickListener(this);
        mDigitButton5.setOnClickListener(this);
        mDigitButton6.setOnClickListener(this);
        mDigitButton7.setOnClickListener(this);
        mDigitButton8.setOnClickListener(this);
        mDigitButton9.setOnClickListener(this);
        mDotButton.setOnClickListener(this);
        mScientificPadButton1.setOnClickListener(this);
        mScientificPadButton5.setOnClickListener(this);
        mScientificPadButton2.setOnClickListener(this);
        mScientificPadButton3.setOnClickListener(this);
        // sci_bracket_close has no case in onClick and is handled by the default insert.
        mScientificPadButton4.setOnClickListener(this);
        mButton_ClearWorkspace.setOnClickListener(this);
        mButton_ClearInput.setOnClickListener(this);
        mButton_WorkspaceName.setOnClickListener(this);
        mButton_OverFlow.setOnClickListener(this);
        // The database instance used by saveToHistory.
        mHistoryDatabase = CalculatorDatabase.getInstance(getActivity());

        // The soft keyboard stays hidden on focus, as text comes from the on-screen pads; the
        // cursor stays visible and the text selectable.
        mCurrentInput.setShowSoftInputOnFocus(false);
        mWorkspace2Input.setShowSoftInputOnFocus(false);
        mWorkspace3Input.setShowSoftInputOnFocus(false);

        mCurrentResult.setShowSoftInputOnFocus(false);
        mWorkspace2Result.setShowSoftInputOnFocus(false);
        mWorkspace3Result.setShowSoftInputOnFocus(false);

        mCurrentInput.setCursorVisible(true);
        mCurrentInput.setTextIsSelectable(true);
        mCurrentInput.setLongClickable(true);
        mCurrentInput.setEnabled(true);

        mWorkspace2Input.setCursorVisible(true);
        mWorkspace2Input.setTextIsSelectable(true);
        mWorkspace2Input.setLongClickable(true);
        mWorkspace2Input.setEnabled(true);

        mWorkspace3Input.setCursorVisible(true);
        mWorkspace3Input.setTextIsSelectable(true);
        mWorkspace3Input.setLongClickable(true);
        mWorkspace3Input.setEnabled(true);

        // The result views take clicks for the exponential toggle and allow selection; their
        // action mode callbacks below drop cut and paste, so the selection menu cannot change
        // their text.
        mCurrentResult.setOnClickListener(this);
        mCurrentResult.setTextIsSelectable(true);
        mCurrentResult.setLongClickable(true);
        mCurrentResult.setEnabled(true);

        mWorkspace2Result.setOnClickListener(this);
        mWorkspace2Result.setTextIsSelectable(true);
        mWorkspace2Result.setLongClickable(true);
        mWorkspace2Result.setEnabled(true);

        mWorkspace3Result.setOnClickListener(this);
        mWorkspace3Result.setTextIsSelectable(true);
        mWorkspace3Result.setLongClickable(true);
        mWorkspace3Result.setEnabled(true);

        // Only workspace 1's input gets this callback; it creates and prepares the selection menu
        // without changing it.
        mCurrentInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mCurrentResult.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Remove the "cut" option
                menu.removeItem(android.R.id.cut);
                // Remove the "paste" option
                menu.removeItem(android.R.id.paste);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mWorkspace2Result.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Remove the "cut" option
                menu.removeItem(android.R.id.cut);
                // Remove the "paste" option
                menu.removeItem(android.R.id.paste);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mWorkspace3Result.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Remove the "cut" option
                menu.removeItem(android.R.id.cut);
                // Remove the "paste" option
                menu.removeItem(android.R.id.paste);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // Handler for the repeating backspace, bound to the thread that builds the view.
        h = new Handler();

        // Holding the indicator repeats backspace, faster after the first repeat
        mErrorIndicator.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    // On press the runnable deletes at once, then after 240 ms, then every 120 ms;
                    // a hold released at 550 ms deletes at 0, 240, 360 and 480 ms.
                    repeatRunnable = new Runnable() {
                        @Override
                        public void run() {
                            runBackspaceOnUi();
                            if (isAutoRepeating) {
                                h.postDelayed(this, 120);
                            } else {
                                h.postDelayed(this, 240);
                                isAutoRepeating = true;
                            }
                        }
                    };
                    h.post(repeatRunnable);
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release or cancel removes the pending repeat and resets the flag, so the
                        // next hold starts with the long delay again.
                        h.removeCallbacks(repeatRunnable);
                        isAutoRepeating = false;
                        break;
                }
                // Returning true consumes the press, so its lift or cancel comes back here.
                return true;
            }
        });
        // The tabs follow this pager; with autoRefresh set to true they are rebuilt when its
        // adapter's content changes.
        CalculatorPadViewPagerOutputDisplay adapter = (CalculatorPadViewPagerOutputDisplay) inflatedView.findViewById(R.id.calculator_workspace_pager_adapter);
        mWorkspaceTab.setupWithViewPager(adapter, true);
        mWorkspaceTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both onTabSelected and onTabReselected map tab positions 0 to 2 to workspaces 1 to 3. Other positions are
                // ignored.
                int position = tab.getPosition();
                if (position == 0) {
                    selectWorkspace(1);
                }
                if (position == 1) {
                    selectWorkspace(2);
                }
                if (position == 2) {
                    selectWorkspace(3);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab binds the same workspace again, which also resets
                // the state to INPUT and re-evaluates.
                int position = tab.getPosition();
                if (position == 0) {
                    selectWorkspace(1);
                }
                if (position == 1) {
                    selectWorkspace(2);
                }
                if (position == 2) {
                    selectWorkspace(3);
                }
            }
        });
        // The stored workspace is bound last, once listeners, the evaluator and preferences all
        // exist.
        restoreWorkspaceTab();
        // The history dialog is created after restoreWorkspaceTab; nothing on that path uses it.
        workspaceDialog = new HistoryDialog(getActivity());

        AppUtils.applySystemBarPadding(inflatedView, inflatedView, workspaceViewPager);

        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The {@link View.OnKeyListener} used for keyboard shortcuts in the input fields.
     */
    private final View.OnKeyListener mKeyListener = this::handleKeyEvent;


}
