/*
 * Shows a phone number with an optional message, a call button and a close button. Calling leaves
 * the dialog open, and only the close button dismisses it. The number is required in the
 * arguments, and onCreateDialog throws IllegalStateException when it is absent or empty. Priority
 * is HIGH, and back presses are consumed.
 */
package taxi.gps.client.core.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.widget.RobotoTextView;

public class PhoneDialogFragment extends BaseDialog {

    public static final String TAG = PhoneDialogFragment.class.getSimpleName();

    public static final String ARG__PHONENUMBER = "PhoneDialogFragment__ARG__CLIENT_PHONENUMBER";
    public static final String ARG__MESSAGE = "PhoneDialogFragment__ARG__MESSAGE";

    public PhoneDialogFragment(){
        super();
        setPrioritet(Prioritet.HIGH);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View v = View.inflate(getActivity(), R.layout.fragment_dialog_phone, null);
        dialog.setContentView(v);

        View closeButton = v.findViewById(R.id.dialog_phone_close);
        // The wrapped listener is null, so this button only dismisses.
        closeButton.setOnClickListener(new DecoratorClickListener(null));
        Bundle args = getArguments();
        // A missing bundle or key fails fast here instead of showing a dialog with no number.
        if (null == args || !args.containsKey(ARG__PHONENUMBER)) {
            throw new IllegalStateException("You must provide client phone number in bundle!");
        }
        final String phoneNumber = args.getString(ARG__PHONENUMBER);
        // A key that is present but holds a null or empty value also fails.
        if (TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalStateException("You must provide not empty client phone number in bundle!");
        }

        final String message = args.getString(ARG__MESSAGE);
        // Without a message, the layout's default text stays.
        if(!TextUtils.isEmpty(message)) {
            ((RobotoTextView)v.findViewById(R.id.fragment_dialog_phone__message)).setText(message);
        }

        RobotoTextView phone = ((RobotoTextView)v.findViewById(R.id.fragment_dialog_phone_number));
        phone.setText(args.getString(ARG__PHONENUMBER));

        // Passing false keeps the dialog open after DeviceUtil.phoneCall runs, and the call uses
        // the validated phoneNumber captured above.
        View.OnClickListener click = new DecoratorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.phoneCall(v.getContext(), phoneNumber);
            }
        }, false);

        v.findViewById(R.id.dialog_phone_phone).setOnClickListener(click);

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

}
