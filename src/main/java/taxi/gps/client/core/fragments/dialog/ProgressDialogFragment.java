/*
 * Progress dialog showing a message, rendered as HTML when DetectHtmlUtil detects markup, plus an
 * optional action button labelled from the arguments. When the label is empty, the button row is
 * hidden, leaving no button to close the dialog. Back presses are consumed. Priority is LOW, so
 * MEDIUM and HIGH dialogs outrank it.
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

public class ProgressDialogFragment extends BaseDialog {

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    public static final String ARG__MESSAGE = "ProgressDialogFragment__message";
    public static final String ARG__BUTTON_TEXT = "ProgressDialogFragment__button";

    /**
     * Read when the button is clicked, not when the dialog is built, so it may be set after
     * creation.
     */
    private View.OnClickListener mClickListener;

    public ProgressDialogFragment() {
        super();
        setPrioritet(Prioritet.LOW);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = View.inflate(getActivity(), R.layout.dialog_progress, null);
        dialog.setContentView(view);

        final TextView messageView = (TextView) view.findViewById(R.id.progress_dialog__message);

        final Bundle bndl = getArguments();
        // Without arguments, neither the message nor the button is touched, so both keep their
        // layout defaults.
        if (bndl != null) {
            String message = bndl.getString(ARG__MESSAGE);

            if (DetectHtmlUtil.isHtml(message)) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }

            final String buttonText = bndl.getString(ARG__BUTTON_TEXT);
            if (TextUtils.isEmpty(buttonText)) {
                // Hides the whole button row, not only the button.
                view.findViewById(R.id.dialog_progress_button_layout).setVisibility(View.GONE);
            } else {
                final RobotoTextView buttonCard = (RobotoTextView) view.findViewById(R.id.dialog_progress_button);
                buttonCard.setText(buttonText);

                view.findViewById(R.id.dialog_progress_button_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.dialog_progress_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog before running the optional listener.
                        dismiss();
                        if (mClickListener != null) {
                            mClickListener.onClick(view);
                        }
                    }
                });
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

    public final void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

}
