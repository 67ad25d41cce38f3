/*
 * Single-button message dialog with an optional title. The message is shown as HTML when
 * DetectHtmlUtil detects markup, and an empty title hides its view. The button dismisses the
 * dialog and then runs the listener. Back presses are consumed. Priority is LOW, so MEDIUM and
 * HIGH dialogs outrank it.
 */
package taxi.gps.client.core.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.DetectHtmlUtil;
import taxi.gps.client.core.widget.RobotoTextView;

public class SimpleDialogFragment extends BaseDialog implements DialogInterface.OnCancelListener {

    public static final String TAG = SimpleDialogFragment.class.getSimpleName();

    public static final String ARG__TITLE = "SimpleDialogFragment__title";
    public static final String ARG__MESSAGE = "SimpleDialogFragment__message";

    /**
     * Wrapped when onCreateDialog runs, so setOnClickListener must come before the dialog is
     * created; a null listener just makes the button close the dialog.
     */
    private View.OnClickListener mClickListener;

    public SimpleDialogFragment() {
        super();
        setPrioritet(Prioritet.LOW);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = View.inflate(getActivity(), R.layout.dialog_simple, null);
        dialog.setContentView(view);

        RobotoTextView btn = (RobotoTextView) view.findViewById(R.id.simple_dialog__btn);
        // Uses the base DecoratorClickListener, whose single-argument constructor sets dismiss to
        // true.
        btn.setOnClickListener(new DecoratorClickListener(mClickListener));

        TextView messageView = (TextView) view.findViewById(R.id.simple_dialog__message);
        TextView mTitleView = (TextView) view.findViewById(R.id.simple_dialog__title);
        final Bundle bndl = getArguments();
        // Without arguments, the message and title keep the dialog_simple layout's defaults.
        if (bndl != null) {
            String message = bndl.getString(ARG__MESSAGE);

            if (DetectHtmlUtil.isHtml(message)) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }

            String title = bndl.getString(ARG__TITLE);
            if(TextUtils.isEmpty(title)) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(title);
            }

        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;    // will be ignored
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }
}
