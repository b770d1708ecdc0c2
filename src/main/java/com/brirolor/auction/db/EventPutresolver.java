package com.brirolor.auction.db;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.EventStorIOSQLitePutResolver;

public class EventPutresolver extends EventStorIOSQLitePutResolver {
    @Override
    @NonNull
    public ContentValues mapToContentValues(@NonNull Event object) {
        ContentValues vals = super.mapToContentValues(object);
        // An id of -1 means the row is new; let SQLite assign the id
        if (object.id == -1) {
            // Without this, -1 would be written as the key; leaving _id out lets SQLite assign the
            // next rowid.
            vals.remove("_id");
        }
        return vals;
    }
}
