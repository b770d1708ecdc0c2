/*
 * Runs the create-lot screen: init shows a blocking loader and asks the server for the user's
 * auction availability, keeping the returned balance. It then loads auction info, from the cache
 * when it is valid and the category and size tables hold rows, otherwise from the server, and
 * finally shows the create-lot fragment. Before that fragment is added, a draft saved in the
 * "prefs_lot_draft" preferences can be resumed; when republishing a lot, the draft is dropped and
 * the lot is fetched instead. A network failure at any step sets finishActivityAfterDialogClose,
 * so closing the error dialog closes the screen. While the activity is stopped, showing the
 * fragment waits until onStart.
 */
package com.brirolor.auction.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.CreateLotFragment;
import com.brirolor.auction.fragment.CreateLotFragment_;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.AuctionInfo;
import com.brirolor.auction.network.model.MyLotData;
import com.brirolor.auction.network.model.MyLotInfo;
import com.brirolor.auction.network.model.UserBalance;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.LiqpayHelper;
import com.brirolor.auction.util.ViewUtils;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.ArrayList;
import java.util.HashSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;

import timber.log.Timber;

@EActivity(R.layout.create_lot_activity)
public class CreateLotActivity extends BaseRxActvity {
    private static final String TAG = "CreateLotActivity";
    /**
     * Auction info read lazily from the cache by the getters below; it is not saved in instance
     * state, so it is reloaded after recreation.
     */
    private AuctionInfo info;
    /**
     * Lot passed to the fragment: null for a new lot, the fetched lot when republishing, or the
     * resumed draft. Instance state keeps it across recreation, so no second fetch is made.
     */
    @InstanceState
    MyLotInfo lotInfo;
    /**
     * -1 means a new lot; any other value is the lot to republish. That drops any saved draft and
     * fetches the lot.
     */
    @Extra
    long rePublishLotId = -1;
    /**
     * Once true, back leaves without asking, and saveDraft clears the draft instead of writing it.
     */
    public boolean exitConfirmed = false;
    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;
    /**
     * Balance from the availability request, handed to the fragment's builder.
     */
    @InstanceState
    String balance = null;
    private CreateLotFragment fragment;
    /**
     * Read by the error dialog's dismiss listener and by showAddFundsDialog to decide whether
     * closing the dialog also closes the screen.
     */
    public boolean finishActivityAfterDialogClose = false;
    /**
     * Lets showCreateLotFragment defer adding the fragment while the activity is stopped; onStart
     * then re-runs it through showFragmentPending.
     */
    boolean isStopped = false;
    /**
     * Set when showCreateLotFragment was skipped while stopped, so onStart continues the chain.
     */
    boolean showFragmentPending = false;

    /**
     * Starts the request chain: availability, then auction info, then (for republishing) the lot,
     * then the fragment.
     */
    @AfterViews
    void init() {
        showBlockingLoader();
        requestAuctionUserAvalibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        if (showFragmentPending) {
            showFragmentPending = false;
            showCreateLotFragment();
        }
    }

    @Override
    protected void setupSideMenu() {
        // do nothing
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The first press only asks for confirmation. "Yes" sets exitConfirmed and calls back again,
     * which hides the keyboard, deletes the draft and runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            ViewUtils.hideKeyboard(CreateLotActivity.this);
            deleteDraft();
            super.onBackPressed();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage("Все изменения будут утеряны. Выйти ?");
            b.setPositiveButton(R.string.dialog_yes_b, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitConfirmed = true;
                    dialog.dismiss();
                    onBackPressed();
                }
            });
            b.setNegativeButton(R.string.dialog_no_b, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.show();
        }
    }

    /**
     * Passing null makes saveDraft clear every key, including "id", so restoreDraft then returns
     * null.
     */
    public void deleteDraft() {
        saveDraft(null);
    }

    /**
     * Writes only when the lot has any content: title, text, image names or at least one image
     * path. An empty form leaves any older draft untouched.
     */
    public void saveDraft(MyLotInfo info) {
        SharedPreferences prefs = getSharedPreferences("prefs_lot_draft", Context.MODE_PRIVATE);
        if (info == null || exitConfirmed) {
            prefs.edit().clear().apply();
        } else {
            if (info.imagesNames != null || info.title != null ||
                    info.text != null || info.imagePaths.size() != 0) {
                // Image lists are stored as string sets, so after a restore duplicates are merged
                // and the items come back in set order.
                SharedPreferences.Editor putter = prefs.edit()
                        .putLong("id", info.id)
                        .putString("text", info.text)
                        .putString("title", info.title)
                        .putStringSet("imageUrls", new HashSet<>(info.imageUrls))
                        .putStringSet("imagePaths", new HashSet<>(info.imagePaths))
                        .putString("imagesNames", info.imagesNames)
                        .putString("gender", info.gender)
                        .putString("sizes", info.sizes)
                        .putString("sizesKey", info.sizesKey)
                        .putLong("selectedSubCatId", info.selectedSubCatId)
                        .putLong("selectedCatId", info.selectedCatId)
                        .putLong("selectedTypeId", info.selectedTypeId);
                // Nullable numbers are removed rather than written, so a stale value from an
                // earlier save can't survive; restoreDraft reads a missing one as -1.
                if (info.price == null) {
                    putter.remove("price");
                } else {
                    putter.putInt("price", info.price);
                }
                if (info.startPrice == null) {
                    putter.remove("startPrice");
                } else {
                    putter.putInt("startPrice", info.startPrice);
                }
                if (info.isNew == null) {
                    putter.remove("isNew");
                } else {
                    putter.putInt("isNew", info.isNew);
                }
                putter.apply();
            }
        }
    }

    /**
     * Returns null unless the "id" key exists; saveDraft writes "id" whenever it writes anything.
     */
    MyLotInfo restoreDraft() {
        MyLotInfo info = null;
        SharedPreferences prefs = getSharedPreferences("prefs_lot_draft", Context.MODE_PRIVATE);
        if (prefs.contains("id")) {
            info = new MyLotInfo();
            info.id = prefs.getLong("id", -1);
            info.text = prefs.getString("text", null);
            info.title = prefs.getString("title", null);
            info.imageUrls = new ArrayList<>(prefs.getStringSet("imageUrls", new HashSet<String>()));
            info.imagePaths = new ArrayList<>(prefs.getStringSet("imagePaths", new HashSet<String>()));
            info.imagesNames = prefs.getString("imagesNames", null);
            // A price, start price or isNew flag saved as null comes back as -1, not null. For
            // example, a draft with no start price restores with startPrice = -1.
            info.price = prefs.getInt("price", -1);
            info.startPrice = prefs.getInt("startPrice", -1);
            info.gender = prefs.getString("gender", null);
            info.sizes = prefs.getString("sizes", null);
            info.sizesKey = prefs.getString("sizesKey", null);
            info.isNew = prefs.getInt("isNew", -1);
            info.selectedCatId = prefs.getLong("selectedCatId", -1);
            info.selectedSubCatId = prefs.getLong("selectedSubCatId", -1);
            info.selectedTypeId = prefs.getLong("selectedTypeId", -1);
        }
        return info;
    }


    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();
    }

    /**
     * First request in the chain. On success it stores the balance and goes on to
     * requestAuctionInfo; the loader stays up until the fragment is shown or an error occurs.
     */
    void requestAuctionUserAvalibility() {
        apiClient.get().getAuctionAvailability()
                .compose(this.<UserBalance>bindSingleUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<UserBalance>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<UserBalance>() {
                    @Override
                    public void doOnTerminate() {
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                        Timber.d("doOnError() called with: throwable = [%s]", throwable);
                        hideBlockingLoader();
                        finishActivityAfterDialogClose = true;
                        CreateLotActivity.this.onError(throwable);
                    }

                    @Override
                    public void doOnSuccess(UserBalance value) {
                        Timber.d("doOnSuccess() called with: value = [%s]", value);
                        balance = value.balance;
                        requestAuctionInfo();
                    }
                });
    }

    /**
     * Adds close-on-dismiss behaviour to the base error dialog. Code 1039 gets a top-up button and
     * an "Ок" button that closes the screen; code 1040 closes the screen on any dismiss.
     */
    @Override
    protected AlertDialog createErrorDialog(Throwable throwable, String text, int errorCode) {
        Timber.d("createErrorDialog() called with: throwable = [%s], text = [%s], errorCode = [%s]", throwable, text, errorCode);
        AlertDialog dialog = super.createErrorDialog(throwable, text, errorCode);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivityAfterDialogClose) {
                    finish();
                }
            }
        });
        if (errorCode == 1039) {
            dialog.setCanceledOnTouchOutside(false);
            // This dialog can't be closed by an outside touch, so the user has to choose between
            // topping up and "Ок".
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "пополнить", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag must be set before showAddFundsDialog runs, because that method
                    // only attaches its finish-on-dismiss listener when the flag is true.
                    finishActivityAfterDialogClose = true;
                    // The screen closes after the top-up dialog, not under it.
                    ((Dialog) dialog).setOnDismissListener(null);
                    dialog.dismiss();
                    showAddFundsDialog();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ок", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (errorCode == 1040) {
            // Replaces the listener set above, so the screen closes whether or not the flag is
            // set.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        return dialog;
    }


    /**
     * Show add funds dialog and, if requested, close this activity after the dialog is dismissed.
     */
    public void showAddFundsDialog() {
        Dialog dialog = LiqpayHelper.createAddFundsDialog(CreateLotActivity.this, CreateLotActivity.this, CreateLotActivity.this);
        // The flag is read here when the dialog is built; setting it later has no effect on this
        // dialog.
        if (finishActivityAfterDialogClose) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Leaves at once only when the cache says no auction is active and the cache is still valid.
     * An unknown (null) active state falls through to the table check or a server fetch.
     */
    void requestAuctionInfo() {
        boolean valid = AuctionInfo.isCacheValid(this);
        Log.d(TAG, "requestAuctionInfo: cacheValid " + valid);
        Boolean isActive = AuctionInfo.isAuctionActive(this);
        if (isActive == Boolean.FALSE && valid) {
            onNoActiveAuction();
        } else {
            // use cached data only if the cache is valid and both tables are filled
            if (valid && dbClient.db().get().numberOfResults()
                    .withQuery(Query.builder().table("auction_category").build())
                    .prepare()
                    .executeAsBlocking() > 0
                    && dbClient.db().get().numberOfResults()
                    .withQuery(Query.builder().table("auction_size").build())
                    .prepare()
                    .executeAsBlocking() > 0) {
                showCreateLotFragment();
            } else {
                apiClient.get().getAuctionInfo()
                        .compose(this.<AuctionInfo>bindSingleUntilDestroyEvent().forSingle())
                        .compose(NetworkRxFragment.<AuctionInfo>applyNetworkConditionsSingle())
                        .subscribe(new SingleTerminateSubscriber<AuctionInfo>() {
                            @Override
                            public void doOnSuccess(AuctionInfo value) {
                                // A null body means there is no auction: that state is cached as
                                // inactive, so the next visit can stop early while the cache stays
                                // valid.
                                if (value != null) {
                                    AuctionInfo.saveToCache(CreateLotActivity.this, value, dbClient);
                                    showCreateLotFragment();
                                } else {
                                    AuctionInfo.setAuctionActive(Boolean.FALSE, CreateLotActivity.this);
                                    onNoActiveAuction();
                                }
                            }

                            @Override
                            public void doOnTerminate() {
                            }

                            @Override
                            public void doOnError(Throwable throwable) {
                                hideBlockingLoader();
                                finishActivityAfterDialogClose = true;
                                CreateLotActivity.this.onError(throwable);
                            }
                        });
            }
        }
    }

    /**
     * Closes the screen with a toast, without an error dialog.
     */
    void onNoActiveAuction() {
        Toast.makeText(CreateLotActivity.this, "Сегодня нет аукционов", Toast.LENGTH_LONG).show();
        hideBlockingLoader();
        finish();
    }


    /**
     * This getter and the two below load the cached info once into the info field. If the cache
     * returns null, they give null or false and try the cache again on the next call.
     */
    public String getAuctionName() {
        if (info == null) {
            info = AuctionInfo.getCached(this);
        }
        return info == null ? null : info.auctionName;
    }

    public boolean isAuctionHasStartPrice() {
        if (info == null) {
            info = AuctionInfo.getCached(this);
        }
        return info == null ? false : info.hasStartPrice;
    }

    public String getAuctionRulesUrl() {
        if (info == null) {
            info = AuctionInfo.getCached(this);
        }
        return info == null ? null : info.auctionRulesUrl;
    }

    /**
     * Fetches the lot to republish. On success it stores the lot and re-enters
     * showCreateLotFragment; now that lotInfo is set, that call adds the fragment instead of
     * fetching again.
     */
    void requestLotInfo(long lotId) {
        apiClient.get().getMylotInfo(lotId)
                .compose(this.<MyLotData>bindSingleUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<MyLotData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<MyLotData>() {
                    @Override
                    public void doOnTerminate() {
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                        hideBlockingLoader();
                        finishActivityAfterDialogClose = true;
                        CreateLotActivity.this.onError(throwable);
                    }

                    @Override
                    public void doOnSuccess(MyLotData value) {
                        lotInfo = value.lotInfo;
                        // Stamps the republished lot's id onto the fetched data, so the fragment
                        // receives it in lotInfo.
                        lotInfo.id = rePublishLotId;

                        showCreateLotFragment();
                    }
                });
    }

    /**
     * Re-entered from the draft dialog buttons, from requestLotInfo and from onStart. Each pass
     * either defers, asks about a draft, fetches the lot or adds the fragment.
     */
    void showCreateLotFragment() {
        if (isStopped) {
            showFragmentPending = true;
            return;
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getAuctionName());
        // When republishing, the draft is wiped first, so restoreDraft below returns null and the
        // resume prompt never appears.
        if (rePublishLotId != -1) {
            deleteDraft();
        }
        final MyLotInfo draft = restoreDraft();
        Log.d(TAG, "showCreateLotFragment: " + draft);
        if (draft != null) {

            AlertDialog d = Dialogs.createInfoDialog(this,
                    "Вы хотите продолжить создание лота " + (draft.title == null ? "" : "'" + draft.title + "'") + "?"
                    , null);
            d.setCanceledOnTouchOutside(false);
            // Uses the draft as lotInfo and deletes it before re-entering, so the next pass finds
            // no draft and adds the fragment with this data.
            d.setButton(AlertDialog.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lotInfo = draft;
                    rePublishLotId = -1;
                    deleteDraft();
                    showCreateLotFragment();
                }
            });
            // Discards the draft; the next pass then adds an empty form.
            d.setButton(AlertDialog.BUTTON_NEGATIVE, "Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDraft();
                    showCreateLotFragment();
                }
            });
            d.show();
        } else {
            if (rePublishLotId != -1 && lotInfo == null) {
                requestLotInfo(rePublishLotId);
            } else {
                // Looking the fragment up by tag stops a second copy being added after recreation;
                // the loader is hidden in both cases.
                fragment = (CreateLotFragment) getSupportFragmentManager().findFragmentByTag("CreateLotFragment");
                if (fragment == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragment = CreateLotFragment_
                            .builder()
                            .lotInfo(lotInfo)
                            .balance(balance)
                            .showStartPrice(isAuctionHasStartPrice())
                            .build();
                    fragmentTransaction.add(R.id.flContent, fragment, "CreateLotFragment").commit();
                }
                hideBlockingLoader();
            }
        }
    }
}
