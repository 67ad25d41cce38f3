/*
 * Sign-in screen that collects a phone number and a promo code, gets a device location, and sends
 * both with the coordinates as a POST to the "Restore" endpoint. A tap on the sign-in card
 * validates the inputs and checks connectivity. It then has RestoreWorker get a location through
 * LocationHelper, which uses a cached fix or waits for one update. RestoreWorker builds the HTTP
 * request, and RestoreUiHandler handles the response by saving the credentials and passing the
 * result to the host activity. The worker and the handler share one weak reference to the
 * fragment, and each step is skipped once the fragment is gone.
 */
package taxi.gps.client.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.ConfigUtil;
import taxi.gps.client.core.R;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.exception.NoLocationProvidersEnabled;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.RestoreRequest;
import taxi.gps.client.core.network.response.RestoreResponse;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.StringUtil;
import taxi.gps.client.core.util.ViewUtils;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.RobotoTextView;
import taxi.gps.client.core.widget.TextInput;

public class SignInFragment extends BaseFragment {
    public static final String TAG = "SignInFragment";
    /**
     * Argument keys read by fillInPredefinedData and the sign-in click handler; the service type
     * is read with getInt, so a missing key yields 0.
     */
    public static final String ARG__PHONE_NUMBER = "taxi.gps.client.core.fragments.ARG__PHONE_NUMBER";
    public static final String ARG__PROMO_CODE = "taxi.gps.client.core.fragments.ARG__PROMO_CODE";
    public static final String ARG__SERVICE_TYPE = "taxi.gps.client.core.fragments.ARG__SERVICE_TYPE";
    public static final String ARG__LICENSE = "taxi.gps.client.core.fragments.ARG__LICENSE";

    private TextInput mPhoneNumberInput;
    private TextInput mPromoCodeInput;
    private CardView mSignInCardView;
    /**
     * Set only in onAttach when the activity implements the interface; otherwise it stays null and
     * both callbacks are skipped.
     */
    private OnSignUpActionListener mListener;
    /**
     * Picks which progress text signIn shows; it becomes false only when the arguments supplied
     * both a non-empty phone number and promo code.
     */
    private boolean loadingProfileFirstTime = true;
    /**
     * Stays null until arguments are read; signIn turns null or empty into "" before building the
     * request.
     */
    private String mLicense;

    public interface OnSignUpActionListener {
        void onSignInComplete(RestoreResponse result);

        void onForgotPromoCode(String phoneNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSignUpActionListener) {
            mListener = (OnSignUpActionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sign_in, null);
        // Views must exist before fillInPredefinedData, which writes argument values into the
        // inputs.
        initViews(view);
        fillInPredefinedData();
        return view;
    }

    /**
     * Does nothing if called before onCreateView, because the input is still null then.
     */
    public final void setPromoCode(String promoCode) {
        if (mPromoCodeInput != null) {
            mPromoCodeInput.setText(promoCode);
        }
    }

    private final void initViews(View view) {
        mPhoneNumberInput = (TextInput) view.findViewById(R.id.fragment_sign_in__phone_number_input);
        // Phone keypad with suggestions turned off.
        mPhoneNumberInput.getEditText().setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
        mPhoneNumberInput.getEditText().requestFocus();
        mPromoCodeInput = (TextInput) view.findViewById(R.id.fragment_sign_up__promo_code_input);
        // The visible-password variation shows the code as typed and, together with the
        // no-suggestions flag, keeps the keyboard from offering corrections.
        mPromoCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPromoCodeInput.getEditText().requestFocus();
        // Focus is requested on the promo input first and on the phone input last, so the phone
        // input ends up focused.
        mPhoneNumberInput.getEditText().requestFocus();

        final TextView forgotPromoCode = (TextView) view.findViewById(R.id.fragment_get_promo_code__forgot_promo_code);
        forgotPromoCode.findViewById(R.id.fragment_get_promo_code__forgot_promo_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive ("yes") action passes the current
                // phone text, possibly empty, to the listener.
                SignInFragment.this.displayConfirmationDialog(getString(R.string.attention), getString(R.string.dlg__new_promo_code), getString(R.string.no), getString(R.string.yes), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onForgotPromoCode(mPhoneNumberInput.getEditText().getText().toString());
                        }
                    }
                });
            }
        });
        mSignInCardView = (CardView) view.findViewById(R.id.fragment_sign_in_card);
        mSignInCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start parallel requests; every failure
                // path in signIn, the worker and the handler re-enables it.
                enableSignInButton(false);
                ViewUtils.hideKeyboard(mPromoCodeInput.getEditText());
                signIn(mPhoneNumberInput.getEditText().getText().toString(), mPromoCodeInput.getEditText().getText().toString(),
                        getArguments().getInt(ARG__SERVICE_TYPE), mLicense);
            }
        });

        RobotoTextView versionView = (RobotoTextView) view.findViewById(R.id.fragment_get_promo_code__version);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Label is "version", the package versionName and ConfigUtil.ENV, joined by spaces.
            versionView.setText(StringUtil.getFormattedString("%s %s %s", getString(R.string.version), pInfo.versionName, ConfigUtil.ENV));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the literal "ERR_HTTP" takes the place of the version
            // name.
            versionView.setText(StringUtil.getFormattedString("%s %s %s", getString(R.string.version), "ERR_HTTP", ConfigUtil.ENV));
        }
    }

    private final void fillInPredefinedData() {
        Bundle args = getArguments();
        // With no arguments the inputs stay blank and mLicense stays null.
        if (Extra.isEmpty(args)) {
            loadingProfileFirstTime = true;
        } else {
            String phoneNumber = args.getString(ARG__PHONE_NUMBER);
            if (!TextUtils.isEmpty(phoneNumber)) {
                mPhoneNumberInput.getEditText().setText(phoneNumber);
                mPhoneNumberInput.setCursorPositionAtEnd();
            } else {
                phoneNumber = "";
                if (!TextUtils.isEmpty(phoneNumber)) {
                    mPhoneNumberInput.getEditText().setText(phoneNumber);
                }
            }
            String promoCode = args.getString(ARG__PROMO_CODE);
            if (!TextUtils.isEmpty(promoCode)) {
                mPromoCodeInput.getEditText().setText(promoCode);
            }
            // phoneNumber is non-empty here only if the argument held one, so the flag flips only
            // when both values came from the arguments.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(promoCode)) {
                loadingProfileFirstTime = false;
            }
            // Defaults to "" when the license key is absent.
            mLicense = args.getString(ARG__LICENSE, "");
        }
    }

    private void signIn(final String phoneNumber, final String promoCode, final int serviceType, final String license) {
        // Clears earlier errors so that only the error from this attempt stays visible.
        mPhoneNumberInput.setError("");
        mPromoCodeInput.setError("");
        // The phone number is checked first, so with both fields empty only the phone error
        // appears.
        if (TextUtils.isEmpty(phoneNumber)) {
            ViewUtils.displayInputError(mPhoneNumberInput, R.string.err_enter_phone_number);
            enableSignInButton(true);
        } else if (TextUtils.isEmpty(promoCode)) {
            ViewUtils.displayInputError(mPromoCodeInput, R.string.err_enter_promo_code);
            enableSignInButton(true);
        } else {
            final String tmpLicense = TextUtils.isEmpty(license) ? "" : license;
            // The button is re-enabled and nothing is sent when checkInternet reports no
            // connection.
            if (!checkInternet()) {
                enableSignInButton(true);
            } else {
                try {
                    RestoreWorker worker = new RestoreWorker(phoneNumber, promoCode, serviceType, tmpLicense, this);
                    // If a cached location exists, this call builds and starts the HTTP request
                    // before returning, so the progress dialog is shown after the task has
                    // started.
                    worker.execute(getActivity());
                    if (loadingProfileFirstTime) {
                        showMaterialProgressDialog(getString(R.string.load_profile_first_time));
                    } else {
                        showMaterialProgressDialog(getString(R.string.load_profile));
                    }
                } catch (NoLocationProvidersEnabled e) {
                    enableSignInButton(true);
                    closeMaterialProgressDialog();
                    e.printStackTrace();
                    showLocationSettingsDialog();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any activity result, such as a return from location settings, the host activity
        // closes if DeviceUtil still reports no location providers.
        if (!DeviceUtil.areProvidersAvailable(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from this screen closes the whole host activity, not only the fragment.
        getActivity().finish();
    }

    private void enableSignInButton(boolean isEnable) {
        if (mSignInCardView != null) {
            mSignInCardView.setEnabled(isEnable);
        }
    }

    private void displayErrorCannotAuthorize() {
        showAlertDialog(getString(R.string.err_cannot_authorize));
    }

    /**
     * Holds one sign-in attempt's inputs and turns a location fix into the Restore request; the
     * fragment is held weakly so a pending location or network task does not keep it alive.
     */
    private static class RestoreWorker implements LocationHelper.OnLocationReceiveListener {
        private final WeakReference<SignInFragment> mWeakFragment;
        private final String phoneNumber;
        private final String promoCode;
        private final int serviceType;
        private final String license;

        public RestoreWorker(@NonNull String phoneNumber, @NonNull String promoCode, int serviceType, String license, @NonNull SignInFragment fragment) {
            this.phoneNumber = phoneNumber;
            this.promoCode = promoCode;
            this.serviceType = serviceType;
            this.license = license;
            mWeakFragment = new WeakReference<>(fragment);
        }

        public void execute(Context context) throws NoLocationProvidersEnabled {
            // A new LocationHelper is created for each attempt, with this worker as its listener.
            LocationHelper locationHelper = new LocationHelper(context, this);
            locationHelper.requestLocation();
        }

        @Override
        public void onLocationReceived(Location location) {
            executeSignInRequest(location);
        }

        @Override
        public void onLocationsProviderDisabled() {
            // Restores the screen after the location source is lost: shows the settings dialog,
            // re-enables the button and closes the progress dialog.
            if (mWeakFragment.get() != null) {
                mWeakFragment.get().showLocationSettingsDialog();
                mWeakFragment.get().enableSignInButton(true);
                mWeakFragment.get().closeMaterialProgressDialog();
            }
        }

        private void executeSignInRequest(Location location) {
            // If the fragment has been collected, no request is sent.
            if (mWeakFragment.get() != null) {
                BaseRequest request = new RestoreRequest(phoneNumber, promoCode, serviceType,
                        license, (float) location.getLatitude(), (float) location.getLongitude());

                HttpRequest.RequestParam<RestoreResponse> param = new HttpRequest.RequestParam<>(
                        HttpRequest.SERVER_URL.concat("Restore"),
                        HttpRequest.RequestType.POST,
                        request,
                        RestoreResponse.class,
                        mWeakFragment.get().getLocale(),
                        AbstractApplication.getVersionCode()
                );

                // The response goes to RestoreUiHandler, which shares this worker's weak
                // reference. The request runs through AsyncExecutor, off the calling thread.
                HttpRequest<RestoreResponse> httpRequest = new HttpRequest<>(AbstractApplication.buildUiMessage(new RestoreUiHandler(phoneNumber, promoCode, mWeakFragment)), param);
                AsyncExecutor.startTaskInCached(httpRequest);
            }
        }
    }


    /**
     * Applies a Restore response to the fragment, if it still exists.
     */
    private static final class RestoreUiHandler implements UICallback<RestoreResponse> {
        private final String phoneNumber;
        private final String promo;
        private final WeakReference<SignInFragment> mWeakFragment;

        public RestoreUiHandler(String phoneNumber, String promo, @NonNull WeakReference<SignInFragment> weakReference) {
            this.phoneNumber = phoneNumber;
            this.promo = promo;
            mWeakFragment = weakReference;
        }

        @Override
        public void onUiThread(RestoreResponse result) {
            SignInFragment fragment = mWeakFragment.get();
            // Responses that arrive after the fragment was collected, or after the user pressed
            // back, are dropped without any UI change.
            if (fragment != null && !fragment.hasBackPressed) {
                fragment.enableSignInButton(true);
                fragment.hideProgressView();
                // A null result gets the generic cannot-authorize message.
                if (result == null) {
                    fragment.displayErrorCannotAuthorize();
                } else {
                    if (result.isValid()) {
                        // Credentials are stored only on a valid response, under the keys
                        // "phone_number" and "promo_code", before the listener is told.
                        AbstractApplication.savePreference("phone_number", phoneNumber, String.class);
                        AbstractApplication.savePreference("promo_code", promo, String.class);
                        if (fragment.mListener != null) {
                            fragment.mListener.onSignInComplete(result);
                        }
                    } else {
                        // An UNKNOWN error code maps to the generic cannot-authorize message; any
                        // other error is shown as the alert text.
                        if (taxi.gps.client.core.data.Error.UNKNOWN == result.getError()) {
                            fragment.displayErrorCannotAuthorize();
                        } else {
                            fragment.showAlertDialog(result.getError());
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivers one location to its listener, taken from the freshest cached fix or else from the
     * first live update, after which it stops listening.
     */
    private static class LocationHelper implements LocationListener {
        private final OnLocationReceiveListener mListener;
        private final LocationManager mLocationManager;

        public LocationHelper(@NonNull Context context, @NonNull OnLocationReceiveListener listener) {
            mListener = listener;
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * A cached fix is used without checking whether providers are enabled; live updates are
         * requested only when no provider has a last-known location.
         */
        public void requestLocation() throws NoLocationProvidersEnabled {
            Location extractedLocation = extractCachedLocation();

            if (extractedLocation == null) {
                final boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                final boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGpsEnabled && !isNetworkEnabled) {
                    // Callers get this exception only when nothing is cached and both providers
                    // are off.
                    throw new NoLocationProvidersEnabled();
                } else {
                    // The network provider is preferred when both are enabled. Updates are
                    // requested at most every 1000 ms and after 5 m of movement, and the first
                    // non-null one is used.
                    if (isNetworkEnabled) {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);
                    } else if (isGpsEnabled) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, this);
                    }
                }
            } else {
                mListener.onLocationReceived(extractedLocation);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // A null fix triggers another request, which may still find a cached location. If both
            // providers are off by then, updates stop and the listener is told the providers are
            // disabled.
            if (location == null) {
                try {
                    requestLocation();
                } catch (NoLocationProvidersEnabled err) {
                    mLocationManager.removeUpdates(this);
                    mListener.onLocationsProviderDisabled();
                }
            } else {
                mListener.onLocationReceived(location);
                if (mLocationManager != null) {
                    // Updates are removed after the first fix, so the listener gets a single
                    // onLocationReceived from the live path.
                    mLocationManager.removeUpdates(this);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        /** Returns the most recent last-known location from the network or GPS provider, or null. */
        private Location extractCachedLocation() {
            // Both last-known fixes are read whether or not their providers are currently enabled.
            Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            Location loc;
            if ((locationGps != null) && (locationNet != null)) {
                long gpsLocationTime = locationGps.getTime();
                long netLocationTime = locationNet.getTime();
                // The newer fix by timestamp wins, and an equal time keeps GPS. For example, GPS
                // at 1000 and network at 2000 returns the network fix.
                if (gpsLocationTime < netLocationTime) {
                    loc = locationNet;
                } else {
                    loc = locationGps;
                }
            } else {
                // With only one non-null fix, that fix is returned; with none, the result is null,
                // which makes requestLocation ask for live updates.
                if (locationGps != null) {
                    loc = locationGps;
                } else if (locationNet != null) {
                    loc = locationNet;
                } else {
                    loc = null;
                }
            }
            return loc;
        }

        /**
         * Callback pair used by RestoreWorker: one receives a fix, the other reports that no
         * provider can supply one.
         */
        public interface OnLocationReceiveListener {
            void onLocationReceived(Location location);

            void onLocationsProviderDisabled();
        }
    }
}
