package com.brirolor.auction.bus;

public class EventMqttServiceCommand {
    /** Status of connection */
    public static final int CODE_STATUS       = 1;
    /** Tell service to connect */
    public static final int CODE_CONNECT      = 2;
    /** Tell service to disconnect */
    public static final int CODE_DISCONNECT   = 3;
    /** Tell service to send message */
    public static final int CODE_SEND_MESSAGE = 4;
    /** Tell service to subscribe */
    public static final int CODE_SUBSCRIBE    = 5;
    /** Tell service to subscribe to new comments channel */
    public static final int CODE_SUBSCRIBE_TO_LOT_COMMENTS          = 6;
    /** Tell service to unsubscribe from new comments channel */
    public static final int CODE_UNSUBSCRIBE_FROM_LOT_COMMENTS      = 7;
    /** Subscription to bid events channel */
    public static final int CODE_SUBSCRIBE_TO_LOT_PRICES            = 8;
    /** Unsubscription from bid events channel */
    public static final int CODE_UNSUBSCRIBE_FROM_LOT_PRICES        = 9;

    /**
     * -1 when unused; only the (int, long) constructor sets it.
     */
    public long payload = -1;
    public String messageText;
    public int code;

    /**
     * Null unless built with the Long[] constructor, which carries several values in one command.
     */
    public Long[]   batchPayload = null;

    /**
     * Prints only the code, not any payload.
     */
    @Override
    public String toString() {
        return "EventMqttServiceCommand{" +
                "code=" + code +
                '}';
    }

    public EventMqttServiceCommand(){

    }

    /**
     * Each constructor sets code and at most one payload kind. The others keep their defaults:
     * payload -1, messageText and batchPayload null.
     */
    public EventMqttServiceCommand(int code){
        this.code = code;
    }

    public EventMqttServiceCommand(int code, long payload){
        this.code = code;
        this.payload = payload;
    }

    public EventMqttServiceCommand(int code, String messageText){
        this.code = code;
        this.messageText = messageText;
    }

    public EventMqttServiceCommand(int code, Long[] batchPayload){
        this.code = code;
        this.batchPayload = batchPayload;
    }
}
