package taxi.gps.client.core.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import taxi.gps.client.core.R;
import taxi.gps.client.core.widget.Font;
import taxi.gps.client.core.widget.TouchableMapView;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class ViewUtils {

    private ViewUtils() {
        // Throws so that even a reflective call cannot create an instance.
        throw new AssertionError("Constructor is not allowed!");
    }

    /**
     * Function used for enabling/disabling every view in root hierarchy
     *
     * @param rootView       only this view will be handled
     * @param enabled        flag to indicate if True all root children must be enabled
     * @param exceptClass    Type of views that should be skipped
     */
    public static void enableView(View rootView, boolean enabled, Class<? extends View>... exceptClass) {
        if (rootView == null) {
            return;
        }

        // Matching is by exact class, so subclasses of a listed type are still handled. A skipped
        // group leaves its whole subtree untouched.
        if (exceptClass != null) {
            for (int i = 0; i < exceptClass.length; i ++) {
                if (rootView.getClass().equals (exceptClass[i])) {
                    return;
                }
            }
        }

        if (rootView instanceof ViewGroup) {
            // Map views also get their touch handling switched along with the enabled flag.
            enableIfMapView(rootView, enabled);
            ViewGroup vGroup = (ViewGroup) rootView;
            int totalChild = vGroup.getChildCount();
            // The group's own flag is set before its children are visited.
            vGroup.setEnabled(enabled);
            for (int i = 0; i < totalChild; i ++) {
                enableView(vGroup.getChildAt(i), enabled, exceptClass);
            }
        } else {
            rootView.setEnabled(enabled);
        }
    }

    public static void clickableView(View view, boolean clickable, Class<? extends View>... exceptClass) {
        if (view == null) {
            return;
        }

        // Same exact-class skip rule as enableView; a skipped group's children are left as they
        // are.
        if (exceptClass != null) {
            for (int i = 0; i < exceptClass.length; i ++) {
                if (view.getClass().equals(exceptClass[i])) {
                    return;
                }
            }
        }

        if (view instanceof ViewGroup) {
            enableIfMapView(view, clickable);
            ViewGroup vGroup = (ViewGroup) view;
            int totalChild = vGroup.getChildCount();
            vGroup.setClickable(clickable);
            for (int i = 0; i < totalChild; i ++) {
                clickableView(vGroup.getChildAt(i), clickable, exceptClass);
            }
        } else {
            view.setClickable(clickable);
            enableIfMapView(view, clickable);
        }
    }
    
    /**
     * Recursive method for enabling Views in a view hierarchy
     *
     * @param rootView       main root view (parent)
     * @param enabled        flag to indicate if True all root children must be enabled
     */
    public static void enableView(View rootView, boolean enabled) {
        // Same traversal as the overload above, but no class is ever skipped.
        if (rootView instanceof ViewGroup) {
            enableIfMapView(rootView, enabled);
            ViewGroup vGroup = (ViewGroup) rootView;
            vGroup.setEnabled(enabled);
            int totalChild = vGroup.getChildCount();
            for (int i = 0; i < totalChild; i ++) {
                enableView(vGroup.getChildAt(i), enabled);
            }
        } else {
            rootView.setEnabled(enabled);
        }
    }

    /**
     * Toggles touch handling when the given view is a {@link TouchableMapView}.
     *
     * @param subView   view to check
     * @param clickable whether the map view should accept touches
     */
    private static final void enableIfMapView(View subView, boolean clickable) {
        // Has no effect on any other view type.
        if (subView instanceof TouchableMapView) {
            ((TouchableMapView) subView).setTouchable(clickable);
        }
    }

    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        return extractTypeface(context, attrs, R.styleable.RobotoTypeface_typeface);
    }

    public static Typeface getTypefaceKey(Context context, AttributeSet attrs) {
        return extractTypeface(context, attrs, R.styleable.RobotoTypeface_typeface_key);
    }

    public static Typeface getTypefaceValue(Context context, AttributeSet attrs) {
        return extractTypeface(context, attrs, R.styleable.RobotoTypeface_typeface_value);
    }

    /**
     * Extract the type face
     *
     * @param context       The current context to extract theme settings data
     * @param attrs         Attribute
     * @param typefaceAttr  The attribute of particular attributes of Typeface
     *
     * @return {@link Typeface}
     */
    @Nullable
    private static Typeface extractTypeface(@NonNull final Context context,
                                            @Nullable AttributeSet attrs,
                                            int typefaceAttr){

        // Without attributes there is nothing to read, so the theme is not queried and null is
        // returned.
        return attrs == null ? null : extractTypefaceByAttr(context, attrs, typefaceAttr);
    }

    /**
     * Extract the typeFace from attributes
     *
     * @param context       The current context to extract theme settings data
     * @param attrs         Attribute
     * @param typefaceAttr  The attribute of particular attributes of Typeface
     * @return the typeface, or null if no known font is set
     */
    @Nullable
    private static Typeface extractTypefaceByAttr(@NonNull final Context context,
                                                  @NonNull AttributeSet attrs,
                                                  int typefaceAttr) {

        Typeface typeface = null;
        // Resolved against the current theme with no default style attribute or style resource.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RobotoTypeface, 0, 0);
        try {
            // An absent attribute reads as 0, which is passed to findById as is. A null font
            // leaves the result null.
            int typefaceAssetId = array.getInteger(typefaceAttr, 0);
            Font font = Font.findById(typefaceAssetId);
            if (font != null) {
                typeface = Font.Cache.getTypeface(font);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if the font lookup throws.
            array.recycle();
        }
        return typeface;
    }

    public static final void hideKeyboard(final EditText editText) {
        // Runs 100 ms later through the view's message queue, not immediately. The view is held by
        // the runnable until then.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 100);
    }

    public static void displayInputError (TextInputLayout inputLayout, @StringRes int errResId) {
        String errorMsg = inputLayout.getEditText().getContext().getString(errResId);
        inputLayout.setError(errorMsg);
        // The message is set first and error display enabled afterwards.
        inputLayout.setErrorEnabled(true);
    }

    /**
     * Check if the state in array of states which includes state id or not
     *
     * @param states      is an array of state
     * @param stateId     is state try to find in this array
     * @return true if match otherwise false
     */
    public static boolean hasState(int[] states, int stateId) {
        boolean
                hasState = false;

        // A null array counts as not containing the state.
        if (states == null) {
            return false;
        }

        for (int state : states) {
            if (state == stateId) {
                hasState = true;
                break;
            }
        }
        return hasState;
    }
}
