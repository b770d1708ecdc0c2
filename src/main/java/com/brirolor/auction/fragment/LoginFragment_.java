/*
 * Subclass of LoginFragment that binds its view fields and click handlers, supplies the API client
 * and error handler, and runs genDeviceId on a background thread. onCreate installs its own
 * notifier, registers itself and fetches both collaborators with the host activity before the
 * parent's onCreate. onCreateView inflates the login layout when the parent returns no view.
 * onViewCreated triggers onViewChanged, which fills the nine view fields, attaches listeners to
 * the email button and the three social buttons, and then calls debugCreds. onDestroyView clears
 * these fields again, and the builder returns a new instance carrying its collected arguments.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated layout; findViewById does its lookups through it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ attaches to it, then puts
        // the previous one back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so apiClient and networkErrorHandler are set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the login layout is inflated only if the parent
        // returned null, and it is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every view field after teardown; onViewChanged assigns them again for a new view.
        super.onDestroyView();
        contentView_ = null;
        webView = null;
        pbWebView = null;
        spinnerDomain = null;
        bChangeApi = null;
        etToken = null;
        etDeviceId = null;
        etUID = null;
        etUname = null;
        bTokenAuth = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both collaborators are obtained with the host activity during onCreate, before any view
        // exists.
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        networkErrorHandler = NetworkErrorHandler_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired once the view is in place, so lookups in onViewChanged see the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.brirolor.auction.fragment.LoginFragment_.FragmentBuilder_ builder() {
        return new com.brirolor.auction.fragment.LoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; the casts assume these ids hold
        // these view types.
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        pbWebView = ((ProgressBar) hasViews.findViewById(R.id.pbWebView));
        spinnerDomain = ((Spinner) hasViews.findViewById(R.id.spDomain));
        bChangeApi = ((Button) hasViews.findViewById(R.id.bChangeApi));
        etToken = ((EditText) hasViews.findViewById(R.id.etToken));
        etDeviceId = ((EditText) hasViews.findViewById(R.id.etDeviceId));
        etUID = ((EditText) hasViews.findViewById(R.id.etUid));
        etUname = ((EditText) hasViews.findViewById(R.id.etUname));
        bTokenAuth = ((Button) hasViews.findViewById(R.id.bTokenAuth));
        View view_bEmail = hasViews.findViewById(R.id.bEmail);
        View view_bOk = hasViews.findViewById(R.id.bOk);
        View view_bVk = hasViews.findViewById(R.id.bVk);
        View view_bFb = hasViews.findViewById(R.id.bFb);
        // Buttons absent from the layout get no listener.
        if (view_bEmail!= null) {
            view_bEmail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginFragment_ .this.onLoginEmailClicked();
                }

            }
            );
        }
        if (view_bOk!= null) {
            view_bOk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginFragment_ .this.onSocialClicked(view);
                }

            }
            );
            view_bOk.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    LoginFragment_ .this.onSocialLongClick(view);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for the same touch.
                    return true;
                }

            }
            );
        }
        if (view_bVk!= null) {
            view_bVk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginFragment_ .this.onSocialClicked(view);
                }

            }
            );
            view_bVk.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    LoginFragment_ .this.onSocialLongClick(view);
                    return true;
                }

            }
            );
        }
        if (view_bFb!= null) {
            view_bFb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginFragment_ .this.onSocialClicked(view);
                }

            }
            );
            view_bFb.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    LoginFragment_ .this.onSocialLongClick(view);
                    return true;
                }

            }
            );
        }
        // debugCreds is called last, after every field and listener exists.
        debugCreds();
    }

    @Override
    void genDeviceId() {
        // Wraps the parent's body in a task on the AndroidAnnotations executor, so this call
        // returns at once and getDeviceID runs off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_ .super.genDeviceId();
                } catch (Throwable e) {
                    // Any throwable from the task is passed to the default uncaught handler rather
                    // than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<com.brirolor.auction.fragment.LoginFragment_.FragmentBuilder_ , com.brirolor.auction.fragment.LoginFragment >
    {


        @Override
        public com.brirolor.auction.fragment.LoginFragment build() {
            // Builds the subclass so the wiring above applies; args carries whatever the inherited
            // builder holds.
            com.brirolor.auction.fragment.LoginFragment_ fragment_ = new com.brirolor.auction.fragment.LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
