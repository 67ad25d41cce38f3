/*
 * Base fragment that forwards dialogs, progress display, location settings, internet checks and
 * locale lookup to the host activity when it is a BaseFragmentActivity. With any other host, most
 * helpers silently do nothing. onAttach caches two optional host callbacks for progress and
 * fragment-instantiation events. Back presses are only recorded in a flag for subclasses.
 */
package taxi.gps.client.core.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import taxi.gps.client.core.OnBackPressListener;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.activity.OnProgressViewCallback;
import taxi.gps.client.core.util.fragments.FragmentInstantiateListener;

public abstract class  BaseFragment extends Fragment implements OnBackPressListener {


    /**
     * Set by onBackPressed and never cleared in this class, so it stays true once a back press
     * reaches the fragment.
     */
    protected boolean hasBackPressed;
    private OnProgressViewCallback mProgressViewCallback;
    private FragmentInstantiateListener mFragmentInstantiateListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each callback is optional; if the activity does not implement it, the matching helper
        // below is a no-op.
        if (activity instanceof OnProgressViewCallback) {
            mProgressViewCallback = (OnProgressViewCallback) activity;
        }
        if (activity instanceof FragmentInstantiateListener) {
            mFragmentInstantiateListener = (FragmentInstantiateListener) activity;
        }
    }

    /**
     * The type is fully qualified because the simple name Error would resolve to java.lang.Error.
     */
    protected final void showAlertDialog(taxi.gps.client.core.data.Error error) {
        // A detached fragment has a null activity, which fails instanceof, so nothing is shown.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showAlertDialog(error);
        }
    }

    protected final void showAlertDialog(String error) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showAlertDialog(error);
        }
    }

    protected final void showAlertDialog(String error, View.OnClickListener onClickListener) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showAlertDialog(error, onClickListener);
        }
    }

    protected final void showMaterialProgressDialog(String message) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showMaterialProgressDialog(message);
        }
    }

    protected final void closeMaterialProgressDialog() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).dismissMaterialProgressDialog();
        }
    }

    protected final void hideProgressView() {
        if (mProgressViewCallback != null) {
            mProgressViewCallback.onHideProgressView();
        }
    }

    protected final void displayConfirmationDialog(String title, String text, String leftButton, String rightButton, View.OnClickListener onLeftButtonClickListener, View.OnClickListener onRightButtonClickListener) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).displayConfirmationDialog(title, text, leftButton, rightButton, onLeftButtonClickListener, onRightButtonClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        hasBackPressed = true;
    }

    /**
     * The string tells the listener which fragment finished creating itself; the caller chooses
     * its value.
     */
    protected final void notifyFragmentInstantiated(String whichFragmentHasBeenInstantited) {
        if (mFragmentInstantiateListener != null) {
            mFragmentInstantiateListener.onFragmentInstantiated(whichFragmentHasBeenInstantited);
        }
    }

    protected final void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected final void showLocationSettingsDialog() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showLocationSettingsDialog();
        }
    }

    /**
     * Gives false, not an exception, when the fragment is detached or hosted elsewhere.
     */
    public final boolean checkInternet() {
        return getActivity() instanceof BaseFragmentActivity
                ? (( BaseFragmentActivity) getActivity()).checkInternet()
                : false;
    }

    /**
     * Precondition: the host must be a BaseFragmentActivity. The cast is unchecked, so another
     * host throws ClassCastException and a detached fragment throws NullPointerException.
     */
    public final String getLocale() {
        return ((BaseFragmentActivity)getActivity()).getLocale();
    }
}
