/*
 * Screen where the user enters a phone number and asks the server to send a promo code. A button
 * click checks that the number is not empty and that the device is online, then startRequest
 * disables the button, shows a progress dialog and posts a GetPromoCode request on a background
 * executor. The result comes back to GetPromoCodeUiHandler, which closes the progress, re-enables
 * the button and shows a success, server error or generic error dialog. The host activity, when it
 * implements OnGetPromoCodeActionListener, is told when the view is created, when the user says a
 * code was already received, and after the success dialog is confirmed.
 */
package taxi.gps.client.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.GetPromoCodeRequest;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.ViewUtils;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.TextInput;

public abstract class AbstractGetPromoCodeFragment extends BaseFragment {

    /**
     * Optional argument key; when present its value prefills the phone number field.
     */
    public static final String ARG__PHONE_NUMBER
            = "taxi.gps.client.core.fragments.ARG__PHONE_NUMBER";


    public static final String TAG = "GetPromoCodeFragment";

    private TextInput mPhoneNumberInput;
    private CardView mGetPromoCodeBtn;

    /**
     * Host activity as listener, or null when the activity does not implement the interface.
     */
    private OnGetPromoCodeActionListener mListener;

    public AbstractGetPromoCodeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener stays null when the activity does not implement the interface; its callers
        // check for that.
        if (activity instanceof OnGetPromoCodeActionListener) {
            mListener = (OnGetPromoCodeActionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_promo_code, null);

        initViews(view);

        Bundle args = getArguments();
        // Prefills only when arguments exist and contain the key, leaving the field as typed
        // otherwise.
        if (args != null && args.containsKey(ARG__PHONE_NUMBER)) {
            mPhoneNumberInput.getEditText().setText(args.getString(ARG__PHONE_NUMBER));
        }

        // Runs on each view creation, so a recreated view asks the host to register its SMS
        // receiver again.
        if (mListener != null) {
            mListener.onSmsReceiverRegister();
        }

        return view;
    }

    private final void initViews(View view) {
        mPhoneNumberInput = (TextInput)view.findViewById(
                R.id.fragment_get_promo_code__phone_number_input);

        // Switches the field to the phone keypad.
        mPhoneNumberInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        if (!TextUtils.isEmpty("")) {
            mPhoneNumberInput.getEditText().setText("");
        }

        mGetPromoCodeBtn = (CardView)view.findViewById(R.id.fragment_get_promo_code_card);
        mGetPromoCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error first so a stale message does not stay visible on a
                // valid retry.
                mPhoneNumberInput.setErrorEnabled(false);
                String phoneNumber = mPhoneNumberInput.getEditText().getText().toString();

                // An empty number shows an inline error and sends nothing.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ViewUtils.displayInputError(mPhoneNumberInput, R.string.err_enter_phone_number);

                } else if (DeviceUtil.isInternetAvailable()) {
                    startRequest(phoneNumber);

                } else {
                    ((BaseFragmentActivity)getActivity())
                            .showAlertDialog(taxi.gps.client.core.data.Error.NO_INTERNET);
                }
            }
        });

        TextView hasGotPromoView = (TextView) view.findViewById(
                R.id.fragment_get_promo_code__has_got_promo_code);
        hasGotPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes whatever is currently typed, even an empty string, without the checks
                    // the request button applies.
                    mListener.onHasGotPromoCode(mPhoneNumberInput.getEditText().getText().toString());
                }
            }
        });
    }

    private final void startRequest(String phoneNumber) {
        // Button and progress go up before dispatch so repeated taps cannot queue duplicate
        // requests until the handler re-enables the button.
        enableGetPromoCodeButton(false);
        showMaterialProgressDialog(getString(R.string.requesting_promo_code));

        BaseRequest request = new GetPromoCodeRequest(phoneNumber);

        // POSTs to SERVER_URL plus "GetPromoCode", sending the current locale and app version code
        // with the request body and expecting a StatusResponse.
        HttpRequest.RequestParam<StatusResponse> param
                = new HttpRequest.RequestParam<>(
                HttpRequest.SERVER_URL.concat("GetPromoCode"),
                HttpRequest.RequestType.POST,
                request, StatusResponse.class,
                getLocale(), AbstractApplication.getVersionCode());
        // The handler gets the phone number now, so the success callback reports the number that
        // was actually sent even if the field is edited meanwhile.
        HttpRequest<StatusResponse> httpRequest = new HttpRequest<>(
                AbstractApplication.buildUiMessage(new GetPromoCodeUiHandler(phoneNumber)), param);
        AsyncExecutor.startTaskInCached(httpRequest);
    }

    private void enableGetPromoCodeButton(boolean enabled) {
        // Null check covers calls made before initViews has found the button.
        if (mGetPromoCodeBtn != null) {
            mGetPromoCodeBtn.setEnabled(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the base handling, finishes the whole host activity, so back leaves this screen
        // entirely.
        getActivity().finish();
    }

    private final class GetPromoCodeUiHandler implements UICallback<StatusResponse> {

        private final String phoneNumber;

        public GetPromoCodeUiHandler(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onUiThread(StatusResponse result) {
            // Once back has been pressed the result is dropped, so no dialog appears over a
            // closing screen and the progress dialog is not touched.
            if (!hasBackPressed) {
                closeMaterialProgressDialog();
                enableGetPromoCodeButton(true);

                // A null result means no usable response and shows the generic promo code error; a
                // valid one shows success; anything else shows the server's own error text.
                if (result == null) {
                    showAlertDialog(getString(R.string.err__get_promo_code));
                } else if (result.isValid()) {
                    showAlertDialog(getString(R.string.get_promo_code__success),
                            new View.OnClickListener() {
                                // The listener hears about the sent code only when the user clicks
                                // in the success dialog, not when the response arrives.
                                @Override
                                public void onClick(View v) {
                                    if (mListener != null) {
                                        mListener.onPromoCodeSent(phoneNumber);
                                    }

                                }
                            });
                } else {
                    showAlertDialog(result.getError());
                }
            }
        }
    }

    public interface OnGetPromoCodeActionListener {
        void onHasGotPromoCode(String phone);

        void onPromoCodeSent(String phone);

        void onSmsReceiverRegister();
    }
}
