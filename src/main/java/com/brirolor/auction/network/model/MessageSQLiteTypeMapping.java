/*
 * Combines the Message put, get and delete resolvers into one StorIO type mapping. Registering it
 * lets StorIO store, read and remove Message rows.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class MessageSQLiteTypeMapping extends SQLiteTypeMapping<Message> {

    public MessageSQLiteTypeMapping() {
        super(new MessageStorIOSQLitePutResolver(),
                new MessageStorIOSQLiteGetResolver(),
                new MessageStorIOSQLiteDeleteResolver());
    }
}
