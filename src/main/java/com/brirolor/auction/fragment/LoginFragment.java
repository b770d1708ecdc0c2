/*
 * Login screen fragment offering email and social sign-in, with views and click handlers bound
 * through AndroidAnnotations. Button clicks become calls on actionListener: the email button opens
 * email login, and a tap or long press on one of three social buttons opens social login with
 * forceWeb false or true. The class also holds helpers that copy token credentials typed into
 * fields into Application, switch the API base URL and restart the app, and show a dialog for an
 * unconfirmed email that can resend the confirmation through apiClient. actionListener, apiClient
 * and the loader and error calls come from the parent classes.
 */
package com.brirolor.auction.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.ServerMessageData;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends BasicAuthFragment {

    public static final String TAG = "LoginFragmentTAG";
    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";

    /**
     * The view fields are filled from these layout ids when the view is created and cleared when
     * it is destroyed, so they are null outside that window.
     */
    @ViewById(R.id.webView)
    WebView webView;

    @ViewById(R.id.pbWebView)
    ProgressBar pbWebView;

    @ViewById(R.id.spDomain)
    Spinner spinnerDomain;

    @ViewById(R.id.bChangeApi)
    Button bChangeApi;


    @ViewById(R.id.etToken)
    EditText etToken;

    @ViewById(R.id.etDeviceId)
    EditText etDeviceId;

    @ViewById(R.id.etUid)
    EditText etUID;

    @ViewById(R.id.etUname)
    EditText etUname;

    @ViewById(R.id.bTokenAuth)
    Button bTokenAuth;

    @Click(R.id.bEmail)
    void onLoginEmailClicked() {
        actionListener.onShowEmailLogin();
    }

    /**
     * The same three ids are used for tap and long press; only the forceWeb flag differs.
     */
    @Click({R.id.bFb, R.id.bVk, R.id.bOk})
    void onSocialClicked(View view) {
        onSocialLogin(view.getId(), false);
    }

    @LongClick({R.id.bFb, R.id.bVk, R.id.bOk})
    void onSocialLongClick(View view) {
        onSocialLogin(view.getId(), true);
    }

    private void onSocialLogin(int vId, boolean forceWeb) {
        // An id outside the three cases leaves social at 0, and that value is passed on unchanged.
        int social = 0;
        switch (vId) {
            case R.id.bFb:
                social = SocialAuthFragment.SOCIAL_FB;
                break;
            case R.id.bVk:
                social = SocialAuthFragment.SOCIAL_VK;
                break;
            case R.id.bOk:
                social = SocialAuthFragment.SOCIAL_OK;
                break;
        }

        // For example, a long press on the VK button arrives here with SOCIAL_VK and forceWeb
        // true.
        actionListener.onShowSocialLogin(social, forceWeb);
    }

    @AfterViews
    void debugCreds(){
    }

    private void initTokenAuth() {
        // Starts the device id lookup; in the subclass this runs on a background thread.
        genDeviceId();
        bTokenAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long.parseLong throws NumberFormatException if the user id field is empty or not
                // a number, which happens before any value is stored.
                Application.setUserId(Long.parseLong(etUID.getText().toString().trim()));
                Application.setUserName(etUname.getText().toString().trim());
                Application.setSessionToken(etToken.getText().toString().trim());
                // If the device id field is empty, it is filled with Application.getDeviceID()
                // first, so the temporary id falls back to the application's device id.
                if (etDeviceId.getText().length() == 0) {
                    etDeviceId.setText(Application.getDeviceID());
                }
                Application.setTemporaryDeviceId(etDeviceId.getText().toString().trim());
                Application.setUserAvatar("http://jpg.st.auction.example/static/gfx/_.png");
                // Login success is reported only after all values are stored in Application.
                actionListener.onLoginSuccessful();
            }
        });
    }

    @Background
    void genDeviceId() {
        Application.getDeviceID();
    }

    private void initUrlSelector() {
        final String[] apiUrls = {"https://auction.example/api/", "https://test.auction.example/api/", "https://stage.auction.example/api/", "https://dev1.auction.example/api/"};

        // Spinner positions map one-to-one to the array entries, so the selected position indexes
        // straight into adapter.getItem.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, apiUrls);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDomain.setAdapter(adapter);
        bChangeApi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen base URL is stored before the restart; the toast reads the spinner
                // selection a second time.
                Application.setCurrentApiBaseUrl(getContext(), adapter.getItem(spinnerDomain.getSelectedItemPosition()));
                Application.restartApp(getActivity());
                Toast.makeText(getContext(), "Api changed to " + adapter.getItem(spinnerDomain.getSelectedItemPosition()), Toast.LENGTH_LONG).show();
            }
        });
        // The spinner and button are made visible only after the adapter and click handler are in
        // place.
        spinnerDomain.setVisibility(View.VISIBLE);
        bChangeApi.setVisibility(View.VISIBLE);
    }

    private void onEmailAdressNotConfirmed(final String email, String errorMessage) {
        // The message is the server's error text, a space, and then the email.
        AlertDialog dialog = Dialogs.createErrorDialog(getContext(), errorMessage + " " + email);

        // The positive button closes the dialog and resends the confirmation to the same email;
        // the negative button closes it and returns to the login choice.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Отправить ещё раз", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resendConfirmEmail(email);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                actionListener.onShowLogin();
            }
        });

        dialog.show();
    }

    private void resendConfirmEmail(String email) {
        // The request is bound to the fragment lifecycle, so it ends at destroy, and it is passed
        // through the shared network transformer before subscribing.
        apiClient.get()
                .resendConfirmation(email)
                .compose(bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<ServerMessageData>() {

                    @Override
                    public void doOnTerminate() {
                        // The loader is hidden after both success and error.
                        hideLoader();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        onError(error);
                    }

                    @Override
                    public void doOnSuccess(ServerMessageData value) {
                        // Line breaks in the server message are flattened to spaces; "\r\n" is
                        // replaced first, so a CRLF becomes one space instead of two.
                        Dialogs.createInfoDialog(getContext(), value.message.replace("\r\n", " ").replace("\n", " "), "Отправлено").show();
                        actionListener.onShowLogin();
                    }
                });
    }


}
