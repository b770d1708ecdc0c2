/*
 * Holds one conversation as decoded from JSON: the recipient, the thread, a block of messages and
 * two flags. The fields are boxed, so keys that are absent or null stay null.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Данные для представления разговор.
 */
@JsonObject
public class MessagesData extends BasicData {

    @JsonField(name = "recipient_name")
    public String recipientName;
    @JsonField(name = "recipient_id")
    public Long recepientId;
    @JsonField(name = "thread_id")
    public Long threadId;
    @JsonField(name = "messages")
    public List<Message> messages;
    @JsonField(name = "is_last_block")
    public Boolean isLastBlock;
    /**
     * Starts as false, so a response without "is_read" keeps false, while isLastBlock stays null
     * in that case.
     */
    @JsonField(name = "is_read")
    public Boolean isRead = false;
    @JsonField(name = "last_message_id")
    public Long lastMessageId;

    @Override
    public String toString() {
        // threadId is not part of this text.
        return "MessagesData{" +
                "\n recipientName = '" + recipientName + '\'' +
                ",\n recepientId = " + recepientId +
                ",\n messages = " + messages +
                ",\n isLastBlock = " + isLastBlock +
                ",\n isRead = " + isRead +
                ",\n lastMessageId = " + lastMessageId +
                '}';
    }
}
