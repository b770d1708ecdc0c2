package com.brirolor.auction.push;

import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import timber.log.Timber;

/**
 * Marks a thread read: at once in the local table, then on the server without waiting for it.
 */
@EIntentService
public class SetReadedThreadService extends AbstractIntentService {

    @Bean KlumbaApiClient apiClient;
    @Bean KlumbaDBClient dbClient;

    public SetReadedThreadService() {
        super("SetReadedThreadService");
    }

    @ServiceAction
    void setReaded(ConversationThread thread) {
        Timber.d("setReaded: %s", thread);
        dbClient.setThreadReaded(thread, true);
        apiClient.get().setThreadReaded(thread.id)
                .subscribe(new SingleTerminateSubscriber<GenericAnswer<SimpleData>>() {
                });
    }
}
