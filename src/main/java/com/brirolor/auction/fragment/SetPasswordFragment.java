/*
 * Lets a user enter a new password and sends it with the code and userId fragment arguments
 * through the API client. A success shows a toast and returns to the login screen through
 * actionListener.
 */
package com.brirolor.auction.fragment;

import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.auction.R;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.TextUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.functions.Action0;

@EFragment(R.layout.fragment_set_password)
public class SetPasswordFragment
        extends BasicAuthFragment {

    public static final String TAG = "SetPasswordFragmentTAG";

    @ViewById(R.id.etPassword)
    EditText etPassword;

    @FragmentArg
    String code = null;

    @FragmentArg
    long userId = -1;

    @Click(R.id.bCancel)
    void onShowLogin() {
        actionListener.onShowLogin();
    }


    /**
     * Kept as a field and invoked from the subscriber's terminate hook to hide the loader.
     */
    Action0 onHideLoaderAction = new Action0() {

        @Override
        public void call() {
            hideLoader();
        }
    };

    @Click(R.id.bSave)
    void onSave() {
        // When validation fails, no request is sent and only an analytics event is recorded.
        if (isInputValid()) {
            showLoader(R.string.progres_restoring_i);
            // The subscription is tied to the fragment's destroy event, so a response that arrives
            // after destruction is not delivered.
            apiClient.get().setPassword(userId, code, etPassword.getText().toString())
                    .compose(bindUntilDestroyEvent().forSingle())
                    .compose(NetworkRxFragment.<BasicData>applyNetworkConditionsSingle())
                    .subscribe(new SingleTerminateSubscriber<BasicData>() {

                        @Override
                        public void doOnSuccess(BasicData value) {
                            onPasswordSaved();
                        }

                        @Override
                        public void doOnTerminate() {
                            // The terminate hook hides the loader shown before the request.
                            onHideLoaderAction.call();
                        }
                    });
        } else {
            Analytics.trackClick("cat_auth", "setPasswInputInvalid", null);
        }
    }

    /**
     * Records the event and shows a long toast before switching back to login.
     */
    void onPasswordSaved() {
        Analytics.trackClick("cat_auth", "passwordChanged", null);
        Toast.makeText(getActivity(), R.string.auth_pasword_changed, Toast.LENGTH_LONG).show();
        actionListener.onShowLogin();
    }

    boolean isInputValid() {
        // Checks the field as a password value and reports the result.
        return TextUtils.checkvalueAndDisplayError(etPassword, TextUtils.VALUE_TYPE_PASSWORD);
    }
}
