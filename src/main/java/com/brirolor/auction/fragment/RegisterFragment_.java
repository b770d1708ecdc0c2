/*
 * RegisterFragment subclass that supplies its view binding, its dependency lookup and a builder.
 * onCreate briefly installs this instance's own OnViewChangedNotifier. init_ can then register the
 * fragment as a listener and fetch the API client and error handler before the parent's onCreate
 * runs; the previous notifier is restored afterwards. onCreateView keeps the root view, and
 * onViewCreated fires the notifier. That calls onViewChanged, which binds fields and click
 * handlers through findViewById on that root. onDestroyView drops the root and every bound field.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterFragment_
    extends RegisterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Null before onCreateView and after onDestroyView, so view lookups return null outside that
     * window.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, so the registration inside init_
        // lands on onViewChangedNotifier_ and the old one can be put back once super.onCreate
        // finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the stored root, not the activity.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; fragment_register is inflated only when the parent returns
        // null, with attachToRoot false because the fragment framework attaches the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields stops the fragment holding the destroyed hierarchy; onViewChanged
        // binds them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        etLogin = null;
        etPassword = null;
        etName = null;
        tvUserAgreement = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so both dependencies already exist when the parent's onCreate
        // runs.
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        networkErrorHandler = NetworkErrorHandler_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must follow onCreateView, because onViewChanged resolves views through
        // findViewById, which needs contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterFragment_.FragmentBuilder_ builder() {
        return new RegisterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.etLogin = ((EditText) hasViews.findViewById(R.id.etLogin));
        this.etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        this.etName = ((EditText) hasViews.findViewById(R.id.etName));
        this.tvUserAgreement = ((TextView) hasViews.findViewById(R.id.tvUserAgreement));
        View view_bShowLogin = hasViews.findViewById(R.id.bShowLogin);
        View view_bRegister = hasViews.findViewById(R.id.bRegister);
        // An id missing from the layout yields null, so each listener is attached only when its
        // view was found.
        if (tvUserAgreement!= null) {
            tvUserAgreement.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    RegisterFragment_.this.onShowUserAgreement();
                }

            }
            );
        }
        if (view_bShowLogin!= null) {
            view_bShowLogin.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    RegisterFragment_.this.onShowLogin();
                }

            }
            );
        }
        if (view_bRegister!= null) {
            view_bRegister.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    RegisterFragment_.this.onRegister();
                }

            }
            );
        }
        // Runs on every view creation, after tvUserAgreement is bound.
        underlineUserAgreeement();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterFragment_.FragmentBuilder_, RegisterFragment>
    {


        @Override
        public RegisterFragment build() {
            // The builder returns this subclass so the wiring above applies, carrying any
            // arguments collected in args.
            RegisterFragment_ fragment_ = new RegisterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
