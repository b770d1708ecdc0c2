/*
 * Holds one JSON response page of conversation threads, plus paging markers and an unread count,
 * on top of the fields inherited from BasicData.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class ConversationsData extends BasicData {

    @JsonField(name = "messages_version")
    public String messagesVersion;

    /**
     * Boxed, like isLastBlock and unreadThreadsCount, so each is null when the key is absent from
     * the JSON.
     */
    @JsonField(name = "last_message_id")
    public Long lastMessageId;

    /**
     * Each thread gets its avatar URL normalized by onParceComplete as it is parsed. The list is
     * null if the key is missing.
     */
    @JsonField(name = "threads")
    public List<ConversationThread> threads;

    /**
     * Null, true and false are three distinct states; null means the key was not sent.
     */
    @JsonField(name = "is_last_block")
    public Boolean isLastBlock;

    @JsonField(name = "unread_threads_count")
    public Long unreadThreadsCount;

    @Override
    public String toString() {
        return "ConversationsData{" +
                "messagesVersion='" + messagesVersion + '\'' +
                ", lastMessageId=" + lastMessageId +
                ", threads=" + threads +
                ", isLastBlock=" + isLastBlock +
                ", unreadThreadsCount=" + unreadThreadsCount +
                '}';
    }
}
