/*
 * SetPasswordFragment subclass that binds the password field and the two buttons, looks up
 * dependencies, and passes code and userId in through the arguments Bundle. Builder methods store
 * the values under CODE_ARG and USER_ID_ARG. During onCreate, init_ registers the fragment with
 * this instance's notifier and copies those values into the fields before super.onCreate. When
 * onViewCreated fires the notifier, onViewChanged binds etPassword and attaches the cancel and
 * save handlers.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetPasswordFragment_
    extends SetPasswordFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder and injectFragmentArguments_; both sides must use the same
     * strings.
     */
    public final static String CODE_ARG = "code";
    public final static String USER_ID_ARG = "userId";
    private View contentView_;
    /**
     * Installed only for the duration of onCreate, then fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whichever notifier was active before onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no root view is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false; the fragment framework attaches the returned view.
            contentView_ = inflater.inflate(R.layout.fragment_set_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Rebound by onViewChanged the next time a view is created.
        etPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before super.onCreate, so code and userId hold their final values
        // before any click can call onSave.
        injectFragmentArguments_();
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        networkErrorHandler = NetworkErrorHandler_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment once contentView_ is stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SetPasswordFragment_.FragmentBuilder_ builder() {
        return new SetPasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.etPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        View view_bCancel = hasViews.findViewById(R.id.bCancel);
        View view_bSave = hasViews.findViewById(R.id.bSave);
        // Each button is null-checked so a layout without that id is skipped.
        if (view_bCancel!= null) {
            view_bCancel.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    SetPasswordFragment_.this.onShowLogin();
                }

            }
            );
        }
        if (view_bSave!= null) {
            view_bSave.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    SetPasswordFragment_.this.onSave();
                }

            }
            );
        }
    }

    private void injectFragmentArguments_() {
        // With no arguments Bundle at all, both fields keep their defaults.
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A key is read only if present, so defaults survive partial arguments; for example,
            // builder().code("abc").build() leaves userId at -1.
            if (args_.containsKey(CODE_ARG)) {
                code = args_.getString(CODE_ARG);
            }
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SetPasswordFragment_.FragmentBuilder_, SetPasswordFragment>
    {


        @Override
        public SetPasswordFragment build() {
            // Returns the subclass so view binding and argument injection take effect.
            SetPasswordFragment_ fragment_ = new SetPasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SetPasswordFragment_.FragmentBuilder_ code(String code) {
            // Returns the builder so calls chain; it must be called before build to reach the
            // fragment.
            args.putString(CODE_ARG, code);
            return this;
        }

        public SetPasswordFragment_.FragmentBuilder_ userId(long userId) {
            // Stored as a long, matching the getLong used during injection.
            args.putLong(USER_ID_ARG, userId);
            return this;
        }

    }

}
