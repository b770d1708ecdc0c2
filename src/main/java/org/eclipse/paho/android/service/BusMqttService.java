package org.eclipse.paho.android.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventLotNewComment;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.bus.EventMqttServiceAnswer;
import com.brirolor.auction.bus.EventMqttServiceCommand;
import com.brirolor.auction.bus.EventOrderStatusChanged;
import com.brirolor.auction.network.model.AuctionComment;
import com.brirolor.auction.network.model.MaxBidPush;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.push.MessagesController;
import com.brirolor.auction.push.gcm.PushReceiverService;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.service.MqttBusController;
import com.brirolor.auction.service.MqttBusController_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import timber.log.Timber;

/**
 * Holds the MQTT connection of a signed-in user (started by Application.onUserLogged, stopped by
 * logOut). It takes EventMqttServiceCommand from MqttBusController's bus and answers there with
 * EventMqttServiceAnswer; each (re)connection is answered with FLAG_CONNECTION, upon which the
 * controller sends the subscriptions again. Received payloads are turned into the app's events.
 */
public class BusMqttService extends AbstractMqttService implements MqttCallbackExtended {

    private static final String TAG = "BusMqttService";
    private static final int QOS = 1;

    private MqttAsyncClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        MqttBusController_.getInstance_(this).registerServiceEventBus(this);
        try {
            client = new MqttAsyncClient(getString(R.string.mqtt_broker_uri), "android-" + Application.getDeviceID(), new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // connectComplete answers
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    traceError(TAG, "connect failed: " + exception);
                    answer(EventMqttServiceAnswer.CODE_ERROR, EventMqttServiceAnswer.FLAG_CONNECTION);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                client.reconnect();
                            } catch (MqttException e) {
                                traceException(TAG, "reconnect", e);
                            }
                        }
                    });
                }
            });
        } catch (MqttException e) {
            traceException(TAG, "connect", e);
        }
    }

    @Override
    public void onDestroy() {
        MqttBusController_.getInstance_(this).unregisterServiceEventBus(this);
        if (client != null) {
            client.setCallback(null);
            try {
                client.disconnect();
            } catch (MqttException e) {
                traceException(TAG, "disconnect", e);
                try {
                    client.disconnectForcibly(0, 0, false);
                    client.close();
                } catch (MqttException closeException) {
                    traceException(TAG, "close", closeException);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEvent(EventMqttServiceCommand command) {
        traceDebug(TAG, "command " + command);
        long userId = Application.getUserId_2();
        try {
            switch (command.code) {
                case EventMqttServiceCommand.CODE_SUBSCRIBE:
                    client.subscribe(new String[]{String.format(MqttBusController.TOPIC_USER_MESSAGES, userId),
                            String.format(MqttBusController.TOPIC_USER_ORDERS, userId)}, new int[]{QOS, QOS});
                    break;
                case EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_COMMENTS:
                    client.subscribe(String.format(MqttBusController.TOPIC_LOT_COMMENTS, command.payload), QOS);
                    break;
                case EventMqttServiceCommand.CODE_UNSUBSCRIBE_FROM_LOT_COMMENTS:
                    client.unsubscribe(String.format(MqttBusController.TOPIC_LOT_COMMENTS, command.payload));
                    break;
                case EventMqttServiceCommand.CODE_SUBSCRIBE_TO_LOT_PRICES:
                    String[] topics = priceTopics(command);
                    int[] qos = new int[topics.length];
                    Arrays.fill(qos, QOS);
                    client.subscribe(topics, qos);
                    break;
                case EventMqttServiceCommand.CODE_UNSUBSCRIBE_FROM_LOT_PRICES:
                    client.unsubscribe(priceTopics(command));
                    break;
                default:
                    break;
            }
        } catch (MqttException e) {
            // Not connected yet: the controller subscribes everything again on connection.
            traceDebug(TAG, "command " + command + " not sent: " + e);
        }
    }

    private static String[] priceTopics(EventMqttServiceCommand command) {
        Long[] ids = command.batchPayload != null ? command.batchPayload : new Long[]{command.payload};
        String[] topics = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            topics[i] = String.format(MqttBusController.TOPIC_LOT_PRICE, ids[i]);
        }
        return topics;
    }

    private void answer(int code, int flag) {
        MqttBusController_.getInstance_(this).postToServiceBus(new EventMqttServiceAnswer(code, flag));
    }

    /**
     * Price and comment events reach views directly, so they are posted on the main thread.
     */
    private void postOnMain(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        traceDebug(TAG, "connected to " + serverURI + " reconnect " + reconnect);
        answer(EventMqttServiceAnswer.CODE_OK, EventMqttServiceAnswer.FLAG_CONNECTION);
    }

    @Override
    public void connectionLost(Throwable cause) {
        traceDebug(TAG, "connection lost: " + cause);
    }

    /**
     * Topics are "lot/{id}/price", "lot/{id}/comments", "user/{id}/messages", "user/{id}/orders".
     * Nothing is thrown from here, because paho drops the connection when this method throws.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        traceDebug(TAG, "message on " + topic);
        try {
            onPayload(topic, message.getPayload());
        } catch (Exception e) {
            traceException(TAG, "message on " + topic, e);
        }
    }

    private void onPayload(String topic, byte[] payload) throws Exception {
        String kind = topic.substring(topic.lastIndexOf('/') + 1);
        if (topic.startsWith("lot/") && kind.equals("price")) {
            MaxBidPush push = MessagesController.parseMaxBidPush(payload);
            if (push != null) {
                LotCurrentPriceCollector_.getInstance_(this).putPrice(push.lotId, push.currentPrice);
                LotCurrentPriceCollector_.getInstance_(this).putCommentsCount(push.lotId, push.commentsCount);
                postOnMain(new EventLotPriceChanged(push.lotId, push.currentPrice, push.commentsCount));
            }
        } else if (topic.startsWith("lot/") && kind.equals("comments")) {
            postOnMain(new EventLotNewComment(LoganSquare.parse(new String(payload, "utf-8"), AuctionComment.class)));
        } else if (topic.startsWith("user/") && kind.equals("messages")) {
            Message received = MessagesController.parseMessage(payload);
            if (received != null) {
                List<Message> messages = new ArrayList<>();
                messages.add(received);
                PushReceiverService.onMessagesReceived(this, messages, received.prevMessageId);
            }
        } else if (topic.startsWith("user/") && kind.equals("orders")) {
            PushReceiverService.onOrdersReceived(this,
                    LoganSquare.parse(new String(payload, "utf-8"), EventOrderStatusChanged.class));
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    void callbackToActivity(String clientHandle, Status status, Bundle dataBundle) {
        traceDebug(TAG, "callbackToActivity " + clientHandle + " " + status);
    }

    @Override
    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Nothing is kept for redelivery: the connection uses a clean session and memory persistence.
     */
    @Override
    MessageStore getMessageStore() {
        return null;
    }

    @Override
    public void traceDebug(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    @Override
    public void traceError(String tag, String message) {
        Timber.tag(tag).e(message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        Timber.tag(tag).e(e, message);
    }
}
