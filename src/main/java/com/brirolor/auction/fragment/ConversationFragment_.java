/*
 * Extends ConversationFragment so that its arguments, dependencies, views, listeners, options menu
 * and saved state are tied into the fragment lifecycle. onCreate installs this fragment's
 * notifier, and init_ reads the "thread" and "startPhrase" arguments, fetches the API and database
 * singletons, restores saved fields and enables the options menu. After onCreateView supplies the
 * root view, onViewCreated fires onViewChanged, which binds views, attaches click and text
 * listeners, then calls init. FragmentBuilder_ writes the arguments under the same keys that
 * injectFragmentArguments_ reads. swapThread and the footer loader methods are routed to the main
 * thread.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.ConversationThread;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import hugo.weaving.DebugLog;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationFragment_
        extends ConversationFragment
        implements HasViews, OnViewChangedListener
{
    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; the two must stay in step.
     */
    public static final String THREAD_ARG = "thread";
    public static final String START_PHRASE_ARG = "startPhrase";
    /**
     * Receives the listener registered in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public ConversationFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so the listener registration in init_ reaches this fragment's
        // notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The conversation layout is inflated only when the base class supplies no view of its
        // own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.conversation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is released so that a destroyed hierarchy is not kept alive by the
        // fragment.
        contentView_ = null;
        rvList = null;
        etMessage = null;
        bSendMessage = null;
        bSendPhoto = null;
        rlCopyDialog = null;
        tvCopyText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so thread and startPhrase are available to the
        // base onCreate.
        injectFragmentArguments_();
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        // Without this, the framework would never call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged now that findViewById can reach the inflated root.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view ids differ from the field names: etMessage is bound to etComposeMessage and
        // bSendPhoto to bAddPhoto. Any lookup may give null.
        rvList = ((SuperRecyclerView) hasViews.findViewById(R.id.rvList));
        etMessage = ((EditText) hasViews.findViewById(R.id.etComposeMessage));
        bSendMessage = ((ImageButton) hasViews.findViewById(R.id.bSendMessage));
        bSendPhoto = ((ImageButton) hasViews.findViewById(R.id.bAddPhoto));
        rlCopyDialog = ((View) hasViews.findViewById(R.id.rlCopyDialog));
        tvCopyText = ((TextView) hasViews.findViewById(R.id.tvCopyText));
        View copyCancelView = hasViews.findViewById(R.id.bCopyCancel);
        View copyTextView = hasViews.findViewById(R.id.bCopyText);
        // The send button is looked up again for its click handler, which is attached only if the
        // view exists.
        View sendMessageView = hasViews.findViewById(R.id.bSendMessage);
        if (sendMessageView != null) {
            sendMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationFragment_.this.sendMessage();
                }
            });
        }
        if (copyCancelView != null) {
            copyCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationFragment_.this.hideCopyDialog();
                }
            });
        }
        if (copyTextView != null) {
            copyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationFragment_.this.copyText();
                }
            });
        }
        // The just-bound field is used here instead of a second lookup.
        if (bSendPhoto != null) {
            bSendPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationFragment_.this.showAddPhotoChooser();
                }
            });
        }
        // onMessageCompising receives the compose view on each text change and can react as the
        // user types.
        final TextView composeMessageView = (TextView) hasViews.findViewById(R.id.etComposeMessage);
        if (composeMessageView != null) {
            composeMessageView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    ConversationFragment_.this.onMessageCompising(composeMessageView);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        // init runs only after every view field and listener is in place.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The containsKey checks leave each field at its initial value when that argument was
            // not supplied to the builder.
            if (args_.containsKey(THREAD_ARG)) {
                thread = args_.getParcelable(THREAD_ARG);
            }
            if (args_.containsKey(START_PHRASE_ARG)) {
                startPhrase = args_.getString(START_PHRASE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The conversation menu is inflated before the base class adds its own items.
        menuInflater.inflate(R.menu.conversation_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true, and any other id falls through to the base class.
        boolean result_ = true;
        switch (item.getItemId()) {
            case R.id.menuConversationMarkAsSpam:
                onMarkAsSpam();
                break;
            case R.id.menuConversationDelete:
                onDeleteConversation();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the paging and loading flags are saved. thread and startPhrase come back from the
        // fragment arguments, which survive recreation.
        savedInstanceState.putInt("currentOffset", currentOffset);
        savedInstanceState.putBoolean("canLoadMore", canLoadMore);
        savedInstanceState.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
        savedInstanceState.putBoolean("hasLoadingMessages", hasLoadingMessages);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Keys absent from the bundle fall back to 0 or false.
            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
            hasLoadingMessages = savedInstanceState.getBoolean("hasLoadingMessages");
        }
    }

    @Override
    @DebugLog
    void hideFooterLoader() {
        // The base call is always posted to the main thread with no delay, even from the main
        // thread itself.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationFragment_.super.hideFooterLoader();
            }
        }
        , 0L);
    }

    @Override
    @DebugLog
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationFragment_.super.showFooterLoader();
            }
        }
        , 0L);
    }

    @Override
    public void swapThread(final ConversationThread thread) {
        // On the main thread the new thread is swapped in at once. From any other thread it is
        // posted, with the value captured as final.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.swapThread(thread);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ConversationFragment_.super.swapThread(thread);
                }
            }
            , 0L);
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ConversationFragment>
    {

        @Override
        public ConversationFragment build() {
            // Builds this subclass so that the argument injection and view binding take effect.
            ConversationFragment_ fragment_ = new ConversationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ thread(ConversationThread thread) {
            // Stores the thread as a Parcelable under THREAD_ARG and returns the builder for
            // chaining.
            args.putParcelable(THREAD_ARG, thread);
            return this;
        }

        public FragmentBuilder_ startPhrase(String startPhrase) {
            // Stores the opening phrase under START_PHRASE_ARG; init_ reads it back into
            // startPhrase.
            args.putString(START_PHRASE_ARG, startPhrase);
            return this;
        }
    }
}
