/*
 * Groups the put, get and delete resolvers for ConversationThread into one StorIO mapping, so
 * registering it lets StorIO store, read and remove threads.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class ConversationThreadSQLiteTypeMapping extends SQLiteTypeMapping<ConversationThread> {
    public ConversationThreadSQLiteTypeMapping() {
        super(
                new ConversationThreadStorIOSQLitePutResolver(),
                new ConversationThreadStorIOSQLiteGetResolver(),
                new ConversationThreadStorIOSQLiteDeleteResolver()
        );
    }
}
