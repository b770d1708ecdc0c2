package com.brirolor.auction.service;

import com.brirolor.auction.bus.EventMqttServiceAnswer;
import com.brirolor.auction.bus.EventMqttServiceCommand;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.EBean;

import timber.log.Timber;

/**
 * The app's side of BusMqttService. Commands and answers travel on a bus of their own, apart from
 * the default one. The lots asked for are remembered, so every (re)connection of the service
 * subscribes them again, together with the user's own channel; commands sent while the service
 * is not connected are not lost that way.
 */
@EBean(scope = EBean.Scope.Singleton)
public class MqttBusController {

    /** Payload: MaxBidPush JSON. */
    public static final String TOPIC_LOT_PRICE = "lot/%d/price";
    /** Payload: one AuctionComment JSON. */
    public static final String TOPIC_LOT_COMMENTS = "lot/%d/comments";
    /** Payload: one Message JSON with prev_message_id. */
    public static final String TOPIC_USER_MESSAGES = "user/%d/messages";
    /** Payload: EventOrderStatusChanged JSON. */
    public static final String TOPIC_USER_ORDERS = "user/%d/orders";

    private final EventBus serviceEventBus = new EventBus();
    private final Set<Long> lotPriceIds = new HashSet<>();
    private final Set<Long> lotCommentIds = new HashSet<>();

    public MqttBusController() {
        serviceEventBus.register(this);
    }

    public void subscribeLotPrice(long lotId) {
        lotPriceIds.add(lotId);
        postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_PRICES, lotId));
    }

    public void unSubscribeLotPrice(long lotId) {
        lotPriceIds.remove(lotId);
        postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_UNSUBSCRIBE_FROM_LOT_PRICES, lotId));
    }

    public void subscribeLotComments(long lotId) {
        lotCommentIds.add(lotId);
        postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_COMMENTS, lotId));
    }

    public void unSubscribeLotComments(long lotId) {
        lotCommentIds.remove(lotId);
        postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_UNSUBSCRIBE_FROM_LOT_COMMENTS, lotId));
    }

    public void registerServiceEventBus(Object subscriber) {
        serviceEventBus.register(subscriber);
    }

    public void unregisterServiceEventBus(Object subscriber) {
        serviceEventBus.unregister(subscriber);
    }

    /**
     * Commands go to the service, answers come back from it.
     */
    public void postToServiceBus(Object event) {
        serviceEventBus.post(event);
    }

    /**
     * Answers arrive on MQTT threads; the main thread keeps the id sets single-threaded.
     */
    public void onEventMainThread(EventMqttServiceAnswer answer) {
        Timber.d("onEventMainThread: answer code %d flag %d", answer.code, answer.flag);
        if (answer.flag == EventMqttServiceAnswer.FLAG_CONNECTION && answer.code == EventMqttServiceAnswer.CODE_OK) {
            postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_SUBSCRIBE));
            if (!lotPriceIds.isEmpty()) {
                postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_PRICES,
                        lotPriceIds.toArray(new Long[lotPriceIds.size()])));
            }
            for (long lotId : lotCommentIds) {
                postToServiceBus(new EventMqttServiceCommand(EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_COMMENTS, lotId));
            }
        }
    }
}
