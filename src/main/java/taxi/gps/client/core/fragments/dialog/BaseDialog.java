/*
 * Shared base for the app's dialog fragments. It sizes the window to 82% of the screen width with
 * a transparent background. It wraps button listeners so a click can dismiss the dialog first. It
 * also carries a priority that callers compare to decide whether a new dialog outranks the one
 * showing, and subclasses set that priority in their constructors.
 */
package taxi.gps.client.core.fragments.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialog extends DialogFragment {


    /**
     * LOW by default; subclasses raise it in their constructors.
     */
    private Prioritet mPrioritet = Prioritet.LOW;

    @Override
    public void onResume() {
        super.onResume();
        if(getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cast truncates: a display 1080 px wide gives 1080 * 0.82 = 885.6, so 885 px,
            // while the height follows the content.
            int width = (int) (metrics.widthPixels*0.82);

            d.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * With dismiss true, the dialog closes before the wrapped listener runs; with false, only the
     * wrapped listener runs. A null listener turns it into a plain close button.
     */
    protected final class DecoratorClickListener implements View.OnClickListener {

        private final View.OnClickListener mClickListener;
        private final boolean dismiss;

        public DecoratorClickListener(View.OnClickListener l) {
            this(l, true);
        }

        public DecoratorClickListener(View.OnClickListener l, boolean dissmis) {
            mClickListener = l;
            this.dismiss = dissmis;
        }

        @Override
        public void onClick(View v) {
            if (dismiss) {
                dismissAllowingStateLoss();
            }
            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    }


    public enum Prioritet {
        LOW(0), MEDIUM(1), HIGH(2);

        private final int value;

        Prioritet(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final Prioritet getPrioritet() {
        return mPrioritet;
    }

    public final void setPrioritet(Prioritet prioritet) {
        mPrioritet = prioritet;
    }

    /**
     * The comparison is strictly greater: with MEDIUM(1) showing, HIGH(2) returns true and MEDIUM
     * returns false; a null on either side returns false.
     */
    public final boolean isNewDialogMoreImportant(Prioritet nPrioritet) {
        return nPrioritet != null && mPrioritet != null && nPrioritet.getValue() > mPrioritet.getValue();
    }
}
