/*
 * Carries out the wiring that the annotations on SocialAuthFragment ask for. It reads the fragment
 * arguments, fetches the API client and error handler, saves and restores the credential fields,
 * binds views and their click and text listeners, and then calls init. onCreate registers this
 * fragment with a view-change notifier, and onViewCreated fires it, so onViewChanged runs once the
 * layout exists. FragmentBuilder_ creates instances whose argument bundle holds social, actionType
 * and extra under the keys defined here.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialAuthFragment_
    extends SocialAuthFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes these bundle keys and injectFragmentArguments_ reads them, so the two
     * must match.
     */
    public final static String SOCIAL_ARG = "social";
    public final static String ACTION_TYPE_ARG = "actionType";
    public final static String EXTRA_ARG = "extra";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is active only around init_ and super.onCreate, so registration
        // inside init_ attaches to it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments, services and saved fields are already
        // set when the base class runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates social_auth_fragment itself when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.social_auth_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references. The web spinner's delayed task checks pbWebView for null
        // because of this.
        contentView_ = null;
        etLogin = null;
        webView = null;
        etPassword = null;
        pbWebView = null;
        rlLogin = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both services are looked up per activity through their getInstance_ factories.
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        networkErrorHandler = NetworkErrorHandler_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialAuthFragment_.FragmentBuilder_ builder() {
        return new SocialAuthFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        etLogin = ((EditText) hasViews.findViewById(R.id.etLogin));
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        pbWebView = ((ProgressBar) hasViews.findViewById(R.id.pbWebView));
        rlLogin = hasViews.findViewById(R.id.rlLogin);
        View view_bLogin = hasViews.findViewById(R.id.bLogin);
        View view_bPasswordReset = hasViews.findViewById(R.id.bPasswordReset);
        if (view_bLogin!= null) {
            view_bLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLogin();
                }

            }
            );
        }
        if (view_bPasswordReset!= null) {
            view_bPasswordReset.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onResetPassword();
                }

            }
            );
        }
        {
            // Every text change in the password field calls onPasswordInput with that field.
            final TextView view = ((TextView) hasViews.findViewById(R.id.etPassword));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onPasswordInput(view);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // init runs last, after every view and listener above is bound.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Any missing key leaves its field at the default of 0.
        if (args_!= null) {
            if (args_.containsKey(SOCIAL_ARG)) {
                social = args_.getInt(SOCIAL_ARG);
            }
            if (args_.containsKey(ACTION_TYPE_ARG)) {
                actionType = args_.getInt(ACTION_TYPE_ARG);
            }
            if (args_.containsKey(EXTRA_ARG)) {
                extra = args_.getInt(EXTRA_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The five credential fields are stored under their own names, and
        // restoreSavedInstanceState_ reads them back during init_.
        bundle_.putString("code", code);
        bundle_.putString("token", token);
        bundle_.putString("login", login);
        bundle_.putString("password", password);
        bundle_.putString("socialApiProvider", socialApiProvider);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Without a saved bundle, the fields keep their current values.
        if (savedInstanceState!= null) {
            code = savedInstanceState.getString("code");
            token = savedInstanceState.getString("token");
            login = savedInstanceState.getString("login");
            password = savedInstanceState.getString("password");
            socialApiProvider = savedInstanceState.getString("socialApiProvider");
        }
    }

    /**
     * Each chained setter writes into the shared args bundle, and build attaches that bundle to a
     * new SocialAuthFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SocialAuthFragment_.FragmentBuilder_, SocialAuthFragment>
    {


        @Override
        public SocialAuthFragment build() {
            SocialAuthFragment_ fragment_ = new SocialAuthFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SocialAuthFragment_.FragmentBuilder_ social(int social) {
            args.putInt(SOCIAL_ARG, social);
            return this;
        }

        public SocialAuthFragment_.FragmentBuilder_ actionType(int actionType) {
            args.putInt(ACTION_TYPE_ARG, actionType);
            return this;
        }

        public SocialAuthFragment_.FragmentBuilder_ extra(int extra) {
            args.putInt(EXTRA_ARG, extra);
            return this;
        }

    }

}
