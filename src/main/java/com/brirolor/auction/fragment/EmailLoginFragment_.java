/*
 * Wires EmailLoginFragment as a subclass. During onCreate it injects the API client, the error
 * handler and the social arguments. Once the view exists, it finds the views and attaches click
 * listeners and text watchers that call the parent's handlers. A static notifier swap around init_
 * makes this instance the listener that onViewCreated later notifies. onDestroyView drops the
 * cached views, and FragmentBuilder_ creates instances with arguments.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailLoginFragment_
    extends EmailLoginFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SOCIAL_TOKEN_ARG = "socialToken";
    public final static String SOCIAL_CODE_ARG = "socialCode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only while init_ registers this listener, then
        // restored so other instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent onCreate so arguments and clients are already set there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in onViewChanged
        // then find nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply a view; otherwise the layout is inflated without attaching it to
        // container, which the fragment manager does.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.email_auth_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be released while the fragment instance
        // is kept.
        contentView_ = null;
        etLogin = null;
        etPassword = null;
        bLogin = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is available here because onCreate runs after the fragment is attached.
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        networkErrorHandler = NetworkErrorHandler_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already set by onCreateView, so the notified onViewChanged can find
        // views through this.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmailLoginFragment_.FragmentBuilder_ builder() {
        return new EmailLoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can be null if the layout lacks that id; listeners are attached only to
        // views that are found.
        etLogin = ((EditText) hasViews.findViewById(R.id.etLogin));
        etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        bLogin = ((Button) hasViews.findViewById(R.id.bLogin));
        View view_bBack = hasViews.findViewById(R.id.bBack);
        View view_bPasswordReset = hasViews.findViewById(R.id.bPasswordReset);
        if (bLogin!= null) {
            bLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmailLoginFragment_.this.onLogin();
                }
            });
        }
        if (view_bBack!= null) {
            view_bBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmailLoginFragment_.this.showAuth();
                }
            });
        }
        if (view_bPasswordReset!= null) {
            view_bPasswordReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmailLoginFragment_.this.onPasswordReset();
                }
            });
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.etLogin));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Login edits call onInput so the button state reflects the new text.
                        EmailLoginFragment_.this.onInput();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            }
        }
        {
            final TextView view1 = ((TextView) hasViews.findViewById(R.id.etPassword));
            if (view1 != null) {
                view1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // onInput runs before onPasswordInput, both with the password view's
                        // current text.
                        EmailLoginFragment_.this.onInput();
                        EmailLoginFragment_.this.onPasswordInput(view1);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            }
        }
    }

    /**
     * Only keys present overwrite fields, so an absent key leaves the field as it was, null for a
     * new instance.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SOCIAL_TOKEN_ARG)) {
                socialToken = args_.getString(SOCIAL_TOKEN_ARG);
            }
            if (args_.containsKey(SOCIAL_CODE_ARG)) {
                socialCode = args_.getString(SOCIAL_CODE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmailLoginFragment_.FragmentBuilder_, EmailLoginFragment>
    {


        /**
         * Creates the subclass rather than EmailLoginFragment, so the wiring above runs; arguments
         * collected by socialToken and socialCode are set before it is returned.
         */
        @Override
        public EmailLoginFragment build() {
            EmailLoginFragment_ fragment_ = new EmailLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EmailLoginFragment_.FragmentBuilder_ socialToken(String socialToken) {
            // Stored under the same key injectFragmentArguments_ reads back.
            args.putString(SOCIAL_TOKEN_ARG, socialToken);
            return this;
        }

        public EmailLoginFragment_.FragmentBuilder_ socialCode(String socialCode) {
            args.putString(SOCIAL_CODE_ARG, socialCode);
            return this;
        }
    }
}
