/*
 * Two-button confirmation dialog whose optional title, message and button labels come from the
 * arguments. Each button dismisses the dialog and then runs its own listener. The message is
 * rendered as HTML when DetectHtmlUtil detects markup. Priority is MEDIUM, outside touches don't
 * close it, and back presses are consumed.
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

public class ConfirmationDialog extends BaseDialog {

    public static final String TAG = ConfirmationDialog.class.getSimpleName();


    public static final String ARG__TITLE = "ConfirmationDialog__title";
    public static final String ARG__MESSAGE = "ConfirmationDialog__message";
    public static final String ARG__LEFT_BUTTON = "ConfirmationDialog__leftButton";
    public static final String ARG__RIGHT_BUTTON = "ConfirmationDialog__rightButton";

    /**
     * Captured when onCreateDialog builds the buttons, so the setters must be called before the
     * dialog is created; a later call does not reach the buttons already shown.
     */
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public ConfirmationDialog() {
        super();
        setPrioritet(Prioritet.MEDIUM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = View.inflate(getActivity(), R.layout.dialog_confirmation, null);
        dialog.setContentView(view);

        final RobotoTextView leftBtn = (RobotoTextView) view.findViewById(R.id.confirmation_dialog__cancel_btn);
        // The private DecoratorClickListener below shadows the base class one, so both buttons
        // always dismiss before their listener runs.
        leftBtn.setOnClickListener(new DecoratorClickListener(mLeftClickListener));

        final RobotoTextView rightBtn = (RobotoTextView) view.findViewById(R.id.confirmation_dialog__ok_btn);
        rightBtn.setOnClickListener(new DecoratorClickListener(mRightClickListener));

        TextView messageView = (TextView) view.findViewById(R.id.confirmation_dialog__message);
        TextView mTitleView = (TextView) view.findViewById(R.id.confirmation_dialog__title);

        // Without arguments, the message, labels and title keep the values from the
        // dialog_confirmation layout.
        final Bundle bndl = getArguments();
        if (bndl != null) {
            String message = bndl.getString(ARG__MESSAGE);

            if (DetectHtmlUtil.isHtml(message)) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }

            String left = bndl.getString(ARG__LEFT_BUTTON);
            // An empty or missing label leaves the layout's default text on the button.
            if(!TextUtils.isEmpty(left)) {
                leftBtn.setText(left);
            }

            String ok = bndl.getString(ARG__RIGHT_BUTTON);
            if(!TextUtils.isEmpty(ok)) {
                rightBtn.setText(ok);
            }

            String title = bndl.getString(ARG__TITLE);
            // An empty or missing title removes the title view from layout with GONE.
            if(TextUtils.isEmpty(title)) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(title);
            }

        }

        // Only outside touches are blocked here; back is handled by the key listener below, which
        // consumes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;    // will be ignored
            }
        });

        return dialog;
    }

    public void setOnRightBtnClickListener(View.OnClickListener listener){
        mRightClickListener = listener;
    }

    public void setOnLeftBtnClickListener(View.OnClickListener listener){
        mLeftClickListener = listener;
    }

    /**
     * Behaves like the base wrapper with dismiss fixed to true; a null listener just closes the
     * dialog.
     */
    private final class DecoratorClickListener implements View.OnClickListener {

        private final View.OnClickListener mClickListener;

        public DecoratorClickListener(View.OnClickListener l) {
            mClickListener = l;
        }

        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    }
}
