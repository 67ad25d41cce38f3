/*
 * A TextInputLayout that creates its own RobotoEditText from the same attributes and gives it a
 * light typeface and a Divider background. It also manages an optional clear icon drawn at the
 * right edge of the edit text. The attributes (divider colors, clear icon, hint) are read before
 * init, which depends on them. The text watcher shows or hides the icon by the length the text is
 * about to have and notifies the change listener. dispatchTouchEvent turns a tap on the icon into
 * a clear and reports other down, up and cancel events to the touch listener. In edit mode neither
 * step runs, so mEditText stays null.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.CollectionUtil;

/**
 * Custom EditText with Hint.
 */
public class TextInput extends TextInputLayout {

    @SuppressWarnings("UnusedDeclaration")
    public interface OnInputClearListener {
        void onInputClear();
    }

    @SuppressWarnings("UnusedDeclaration")
    public interface OnTextChangeListener {
        void onTextChange();
    }

    @SuppressWarnings("UnusedDeclaration")
    public interface OnInputTouchListener {
        void onInputTouch(View view);
    }


    /**
     * Index of the right drawable in the left, top, right, bottom array from getCompoundDrawables.
     */
    private static final int DRAWABLE_RIGHT = 2;

    /**
     * With a ratio of 1, the scaled paddings below equal the edit text's own total paddings.
     */
    private static final double RATIO_FOR_PADDING = 1;

    private RobotoEditText                                mEditText;
    private OnInputClearListener                          mInputClearListener;
    private OnTextChangeListener                          mTextChangeListener;
    private OnInputTouchListener                          mInputTouchListener;
    private BitmapDrawable                                mIconClearDrawable;
    /**
     * Stays null unless the dividerBackground attribute is set, and is handed to the Divider as
     * is.
     */
    private ColorStateList colorStateListDivider;

    final private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The length after the edit is s.length() - count + after. For example, deleting all of
        // "ab" gives 2 - 2 + 0 = 0, which hides the icon, while typing into empty text gives 0 - 0
        // + 1 = 1, which shows it.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s is the old text, whose count characters from start are replaced by after new ones.
            if (s.length() - count + after == 0) {
                setClearIconVisibility(false);
            } else {
                setClearIconVisibility(true);
            }
            // No-op edits, such as setting empty text on empty text, do not notify the listener.
            if (count != 0 || after != 0) {
                if (mTextChangeListener != null) mTextChangeListener.onTextChange();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    /*===========================================================
    => Constructor, init, etc...
    ===========================================================*/



    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, because init passes colorStateListDivider to the Divider.
        extractAttributes(attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public TextInput(Context context) {
        this(context, null);
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(AttributeSet attrs) {
        setErrorEnabled(true);
        // Built from the same attrs, so edit-text attributes in the layout XML apply to it. Its
        // own hint is cleared because the hint is set on the layout in extractAttributes.
        mEditText = new RobotoEditText(getContext(), attrs);
        mEditText.setHint(null);
        mEditText.setCustomTypeface(Font.LIGHT);
        // Attached here so that every later setText also updates the clear icon through the
        // watcher.
        mEditText.addTextChangedListener(mTextWatcher);
        int dividerId = R.dimen.divider_edit_text_layout;
        Divider divider;
        // On Lollipop and below the divider is built from the current paddings. Later versions
        // also rewrite the padding so that the top is at least the bottom; for example, top 8 and
        // bottom 12 become top 12 and bottom 12.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            int height = getResources().getDimensionPixelSize(dividerId);
            divider = new Divider(height, mEditText.getTotalPaddingLeft(),
                    mEditText.getTotalPaddingRight(), colorStateListDivider,
                    0, isInEditMode());

        } else {
            int height = getResources().getDimensionPixelSize(dividerId);
            divider = new Divider(height, (int) (mEditText.getTotalPaddingLeft() * RATIO_FOR_PADDING),
                    (int) (mEditText.getTotalPaddingRight() * RATIO_FOR_PADDING), colorStateListDivider,
                    0, isInEditMode());
            int top = (int) (mEditText.getTotalPaddingTop() * RATIO_FOR_PADDING);
            int bot = mEditText.getTotalPaddingBottom();
            if (top < bot) {
                top = bot;
            }
            mEditText.setPadding((int) (mEditText.getTotalPaddingLeft() * RATIO_FOR_PADDING), top,
                    (int) (mEditText.getTotalPaddingRight() * RATIO_FOR_PADDING), bot);
        }
        divider.setInEditMode(isInEditMode());
        divider.setAnimEnable(true);

        // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEditText.setBackground(divider);
        } else {
            mEditText.setBackgroundDrawable(divider);
        }
        // The layout params come from the same attrs, so the XML layout_width and layout_height
        // also size the inner edit text.
        addView(mEditText, new android.widget.LinearLayout.LayoutParams(getContext(), attrs));

        // Apply the light typeface to the collapsing hint through reflection
        try {
            // Reaches into private support-library fields by name. If a field is missing, the
            // exception is printed and the hint keeps its default typeface.
            Field cthf = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
            cthf.setAccessible(true);
            Object cth = cthf.get(this);
            Field tpf = cth.getClass().getDeclaredField("mTextPaint");
            tpf.setAccessible(true);
            Typeface t = Font.getTypeface(Font.LIGHT);
            ((TextPaint) tpf.get(cth)).setTypeface(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*===========================================================
    => Methods
    ===========================================================*/



    public void setCursorPositionAtEnd() {
        // Null when no edit text was added, as in edit mode.
        if (getEditText() != null) {
            getEditText().setSelection(getEditText().getText().length());
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener l) {
        mTextChangeListener = l;
    }

    public void setOnInputTouchListener(OnInputTouchListener inputTouchListener) {
        mInputTouchListener = inputTouchListener;
    }

    public void setOnInputClearListener(OnInputClearListener clearListener) {
        this.mInputClearListener = clearListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Icon handling applies only when a clear icon came from the attributes.
        if (mIconClearDrawable != null) {
            EditText et = getEditText();
            Drawable[] dr = et.getCompoundDrawables();
            // The icon is in the array only while it is shown, so when it is hidden, touches near
            // the edge pass through normally.
            if (!CollectionUtil.isEmpty(dr) && dr[DRAWABLE_RIGHT] != null) {
                // Touches within the icon width from the edit text's right edge are consumed here
                // and never reach the edit text. Both are measured from this layout's left edge.
                if (event.getX() >= (et.getRight() - dr[DRAWABLE_RIGHT].getBounds().width())) {
                    // ACTION_MASK strips the pointer-index bits so that multi-touch variants still
                    // match.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            setClearIconVisibility(true);
                            break;

                        // Clearing happens when the tap ends; a cancelled gesture keeps the text.
                        // The listener is called before the text is emptied.
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mInputClearListener != null) mInputClearListener.onInputClear();
                            setText("");
                            break;
                    }
                    // Every event in the icon zone, including moves, is consumed, so neither the
                    // edit text nor the touch listener sees it.
                    return true;
                }

            }
        }
        // Compares the raw action, so the listener runs only for single-pointer down, cancel and
        // up, and always before the edit text handles the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (mInputTouchListener != null) mInputTouchListener.onInputTouch(this);
        }

        return super.dispatchTouchEvent(event);
    }

    public final void hideKeyboard() {
        // Hides the keyboard 100 ms later, posted on the edit text's queue.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }, 100L);
    }



    public void requestInputFocus() {
        if (getEditText() != null) {
            getEditText().requestFocus();
        }
    }

    public final void setInputEnabled(boolean enabled) {
        if (mEditText != null) {
            mEditText.setEnabled(enabled);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Only the inner edit text changes focusability; the layout's own flag is left as it is.
        if (mEditText != null) {
            mEditText.setFocusable(focusable);
        }
    }


    /*===========================================================
    => Accessor
    ===========================================================*/


    public Editable getText() {
        return getEditText().getText();
    }

    public void setText(CharSequence text) {
        // The watcher already updates the icon during setText; the explicit call below sets it
        // from the final text.
        mEditText.setText(text);
        if (TextUtils.isEmpty(text)) {
            setClearIconVisibility(false);
        } else {
            setClearIconVisibility(true);
        }
    }

    /**
     * set visibility for clear_icon
     */
    private void setClearIconVisibility(boolean visibility) {
        if (mIconClearDrawable != null) {
            if (visibility) {
                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconClearDrawable, null);
            } else {
                // Clears every compound drawable, not only the right one.
                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }


    private void extractAttributes(AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextInput);
            try {
                colorStateListDivider = a.getColorStateList(R.styleable.TextInput_dividerBackground);
                int clearIconId = a.getResourceId(R.styleable.TextInput_clearIcon, -1);
                if (clearIconId != -1) {
                    // The cast requires a bitmap resource; a shape or vector drawable would throw
                    // ClassCastException.
                    mIconClearDrawable = (BitmapDrawable) getResources().getDrawable(clearIconId);
                }

                int hintId = a.getResourceId(R.styleable.TextInput_hint, -1);
                if (hintId != -1) {
                    setHint(getResources().getString(hintId));
                }
            } finally {
                a.recycle();
            }
        }

    }
}
