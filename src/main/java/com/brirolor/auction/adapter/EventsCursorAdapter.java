/*
 * Feeds a cursor of events into list items and attaches to each row a day header: a random id
 * shared by consecutive rows of the same day, plus that day's "dd MMMM" label. The header arrays
 * are rebuilt from each new cursor in changeCursor and swapCursor before the base class receives
 * it, so mapFromCursor can index them by cursor position.
 */
package com.brirolor.auction.adapter;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.brirolor.auction.adapter.adapterItem.EventViewItem;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.EventStorIOSQLiteGetResolver;
import com.brirolor.auction.util.DateUtil;
import com.mikepenz.fastadapter.utils.Function;

import java.util.Random;

public class EventsCursorAdapter extends GenericCursorAdapter<Event, EventViewItem> {

    /**
     * Indexed by cursor position and filled by calcHeaders; both arrays have one entry per row.
     */
    private long[] headerIds;
    private String[] headerTitles;


    EventStorIOSQLiteGetResolver eventStorIOSQLiteGetResolver = new EventStorIOSQLiteGetResolver();


    public EventsCursorAdapter(Cursor cursor, final RequestManager requestManager) {
        // Each Event becomes an EventViewItem that shares the given Glide request manager.
        super(cursor, new Function<Event, EventViewItem>() {

            public EventViewItem apply(Event event) {
                return new EventViewItem(event, requestManager);
            }
        }, null);


    }


    @NonNull
    public Event mapFromCursor(@NonNull Cursor cursor) {
        Event ev = null;
        // Null for a cursor without columns or rows; otherwise the header fields are copied at the
        // cursor's current position, which needs calcHeaders to have run on this same cursor.
        if (cursor.getColumnCount() != 0 && cursor.getCount() != 0) {
            ev = eventStorIOSQLiteGetResolver.mapFromCursor(cursor);
            ev.headerPos = headerIds[cursor.getPosition()];
            ev.headerDate = headerTitles[cursor.getPosition()];
        }

        return ev;
    }

    /**
     * Groups rows by day: each run of rows with the same "dd MMMM" date shares a random header id.
     */
    public void calcHeaders(Cursor c) {

        long currHeaderId = -1;
        String currHeaderDate = null;

        // Sized to the row count; an empty cursor gives empty arrays and the loop does nothing.
        // The loop leaves the cursor on its last row.
        headerIds = new long[c.getCount()];
        headerTitles = new String[c.getCount()];
        int timestampCol = c.getColumnIndexOrThrow("date");

        for (int i = 0; i < headerIds.length; i++) {
            c.moveToPosition(i);
            long timestamp = c.getLong(timestampCol);
            // The date column holds seconds, so it is scaled to milliseconds before formatting.
            String headerDate = DateUtil.getFormattedDateTime(timestamp * 1000, "dd MMMM");
            // A new header starts only when the label differs from the previous row's, so only
            // consecutive rows share one; labels 03 May, 03 May, 04 May give ids A, A, B.
            if (currHeaderDate == null || !headerDate.contentEquals(currHeaderDate)) {
                currHeaderDate = headerDate;
                currHeaderId = Math.abs(new Random().nextLong());
            }
            headerIds[i] = currHeaderId;
            headerTitles[i] = currHeaderDate;

        }
    }


    @Override
    public void changeCursor(Cursor cursor) {

        // Headers come first so rows mapped while the base class switches cursors find arrays
        // matching the new cursor.
        calcHeaders(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {

        calcHeaders(newCursor);
        return super.swapCursor(newCursor);
    }

}
