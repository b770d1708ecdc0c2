/*
 * Reply from the MQTT service: a result code and a flag naming what the reply concerns.
 */
package com.brirolor.auction.bus;

public class EventMqttServiceAnswer {
    /** Codes of answer */
    public static final int CODE_OK = 1;
    /**
     * Codes use 1 and 2 while flags use 5 to 8, so the two sets do not overlap.
     */
    public static final int CODE_ERROR = 2;

    /** Different flags */
    public static final int FLAG_SENDED = 5;
    public static final int FLAG_MESSAGE_RECEIVED = 6;
    public static final int FLAG_CONNECTION = 7;
    public static final int FLAG_STATUS = 8;

    /**
     * -1 marks a value no constructor set; the one-argument constructor leaves flag at -1.
     */
    public int code = -1;
    public int flag = -1;

    public EventMqttServiceAnswer(){

    }

    public EventMqttServiceAnswer(int code){
        this.code = code;
    }

    public EventMqttServiceAnswer(int code, int flag){
        this.code = code;
        this.flag = flag;
    }
}
