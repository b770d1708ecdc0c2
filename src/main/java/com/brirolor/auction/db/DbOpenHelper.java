/*
 * Defines and manages the SQLite schema for the app's local store of thirteen tables, opened as
 * "brirolor.db". On first open the helper runs every statement in CREATE_TABLE. On any version
 * change it drops every table named in TABLES and runs the same statements again, so all stored
 * rows are lost and the tables come back empty. CREATE_TABLE and TABLES are parallel arrays: the
 * constructor checks that their lengths match, but nothing checks that the names agree with the
 * create statements.
 */
package com.brirolor.auction.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Uses autoincrement, so SQLite hands out ever-increasing ids and never reuses the id of a
     * deleted row when the insert omits _id. Of the tables here, only message,
     * pending_notification and auction_size do the same.
     */
    private static final String CREATE_TABLE_CONVERSATION =
            "create table conversation(_id integer primary key autoincrement, " +
                    "user_id integer, " +
                    "not_read_user integer, " +
                    "is_read boolean, " +
                    "user_online boolean, " +
                    "last_message_text text, " +
                    "last_message_date integer, " +
                    "user_avatar_url text, " +
                    "user_name text);";

    private static final String CREATE_TABLE_MESSAGE =
            "create table message(_id integer primary key autoincrement, " +
                    "author_avatar text, " +
                    "author_name text, " +
                    "author_online boolean, " +
                    "author_url text, " +
                    "object_id text, " +
                    "date integer, " +
                    "order_status integer, " +
                    "user_id integer, " +
                    "thread_id integer, " +
                    "is_new boolean, " +
                    "is_readed boolean, " +
                    "used_image_url text, " +
                    "used_location text, " +
                    "used_price text, " +
                    "used_title text, " +
                    "used_url text, " +
                    "text text, " +
                    "image_url text, " +
                    "preview_url text, " +
                    "item_auc integer, " +
                    "item_sp integer, " +
                    "status integer);";

    private static final String CREATE_TABLE_PENDING_NOTIFICATION =
            "create table pending_notification(_id integer primary key autoincrement, " +
                    "author_name text, " +
                    "date integer, " +
                    "user_id integer, " +
                    "lot_id integer, " +
                    "thread_id integer, " +
                    "text text);";

    /**
     * _id is a plain integer primary key without autoincrement: a supplied id is stored as given,
     * and an omitted one gets the next rowid, which can repeat a deleted row's id.
     */
    private static final String CREATE_TABLE_EVENTS =
            "create table event(_id integer primary key, " +
                    "action text, " +
                    "class integer, " +
                    "is_read boolean, " +
                    "object_id integer, " +
                    "object_name text, " +
                    "text text, " +
                    "url text, " +
                    "date integer," +
                    "thread_id integer," +
                    "message_id integer," +
                    "recipient_id integer," +
                    "used_title text);";

    /**
     * SQLite has no real boolean type, so the boolean columns here get numeric affinity and hold
     * values such as 0 and 1. Columns like images and size are plain text with no format enforced
     * by the schema.
     */
    private static final String CREATE_TABLE_AUCTION_ITEM =
            "create table auction_item(_id integer primary key, " +
                    "title text, " +
                    "text text, " +
                    "image_url text, " +
                    "images text, " +
                    "price_start integer, " +
                    "current_price integer, " +
                    "lot_price integer, " +
                    "blitz_price integer, " +
                    "time_start integer, " +
                    "time_end integer, " +
                    "brand text, " +
                    "color text, " +
                    "delivery text, " +
                    "gender text, " +
                    "in_stock text, " +
                    "new text, " +
                    "size text, " +
                    "author_name text, " +
                    "author_id integer, " +
                    "author_url text, " +
                    "author_online boolean, " +
                    "author_avatar text, " +
                    "opinion_count_negative integer, " +
                    "opinion_count_positive integer, " +
                    "advert_url text, " +
                    "comments_count integer, " +
                    "bid_forbidden boolean, " +
                    "winner_name text, " +
                    "winner_url text, " +
                    "winner_avatar text, " +
                    "winner_online boolean, " +
                    "winner_price integer, " +
                    "winner_id integer, " +
                    "in_favorites boolean);";

    private static final String CREATE_TABLE_FAVORITE_ITEM =
            "create table favorite_item(_id integer primary key, " +
                    "title text, " +
                    "image_url text, " +
                    "images text, " +
                    "price_start integer, " +
                    "pos integer, " +
                    "current_price integer, " +
                    "lot_price integer, " +
                    "blitz_price integer, " +
                    "time_start integer, " +
                    "time_end integer, " +
                    "comments_count integer, " +
                    "winning_bid integer);";

    private static final String CREATE_TABLE_AUCTION_COMMENTS =
            "create table auction_comment(_id integer primary key, " +
                    "auction_id integer, " +
                    "parent_id integer, " +
                    "date integer, " +
                    "status integer, " +
                    "text text, " +
                    "author_id integer, " +
                    "author_avatar text, " +
                    "author_name text, " +
                    "author_online boolean, " +
                    "is_bid boolean, " +
                    "author_url text);";

    private static final String CREATE_TABLE_AUCTION_FILTERS =
            "create table auction_filter(_id integer primary key, " +
                    "parent_id integer, " +
                    "parent_text text, " +
                    "display_order integer, " +
                    "text text, " +
                    "selected boolean);";

    /**
     * The statement creates a table named my_item, not one named after the constant. TABLES must
     * list "my_item", or onUpgrade would never drop it and the later create would fail because the
     * table already exists.
     */
    private static final String CREATE_TABLE_MY_BID =
            "create table my_item(_id integer primary key, " +
                    "pos integer, " +
                    "auc_time_end integer, " +
                    "time_start integer, " +
                    "auc_price_start integer, " +
                    "lot_price integer, " +
                    "auc_id integer, " +
                    "auc_comments_count integer," +
                    " winning_bid integer," +
                    " auc_image_url text," +
                    " auc_title text);";

    private static final String CREATE_TABLE_LOT_IMAGES =
            "create table lot_image(_id integer primary key, " +
                    "lot_id integer, " +
                    "image text);";

    private static final String CREATE_TABLE_AUCTION_CATEGORY =
            "create table auction_category(_id integer primary key, " +
                    "parent_id integer, " +
                    "filter_id integer, " +
                    "name text, " +
                    "sizes_key text, " +
                    "gender_option boolean, " +
                    "new_option boolean);";

    /**
     * The _id column autoincrements, so an insert without _id always receives a fresh id larger
     * than any earlier one.
     */
    private static final String CREATE_TABLE_AUCTION_SIZE =
            "create table auction_size(_id integer primary key autoincrement, " +
                    "value integer, " +
                    "name text, " +
                    "key text);";

    /**
     * The closing parenthesis sits on its own string, so the last column is user_avatar with no
     * trailing comma.
     */
    private static final String CREATE_TABLE_OPINION =
            "create table opinion(_id integer primary key, " +
                    "text text, " +
                    "images text, " +
                    "date integer, " +
                    "filter integer, " +
                    "negative boolean, " +
                    "thread_id integer, " +
                    "message_id integer, " +
                    "user_name text, " +
                    "user_id integer, " +
                    "owner_user_id integer, " +
                    "user_url text, " +
                    "user_online boolean, " +
                    "user_avatar text" +
                    ");";

    /**
     * Statements run in this array order. None of them declares foreign keys, so the order matters
     * only through its pairing, index by index, with TABLES.
     */
    private static final String[] CREATE_TABLE = {
            CREATE_TABLE_CONVERSATION,
            CREATE_TABLE_MESSAGE,
            CREATE_TABLE_PENDING_NOTIFICATION,
            CREATE_TABLE_EVENTS,
            CREATE_TABLE_AUCTION_ITEM,
            CREATE_TABLE_FAVORITE_ITEM,
            CREATE_TABLE_AUCTION_COMMENTS,
            CREATE_TABLE_AUCTION_FILTERS,
            CREATE_TABLE_MY_BID,
            CREATE_TABLE_LOT_IMAGES,
            CREATE_TABLE_AUCTION_CATEGORY,
            CREATE_TABLE_AUCTION_SIZE,
            CREATE_TABLE_OPINION
    };

    // Must stay in the same order and length as CREATE_TABLE
    public static final String[] TABLES = {
            "conversation",
            "message",
            "pending_notification",
            "event",
            "auction_item",
            "favorite_item",
            "auction_comment",
            "auction_filter",
            "my_item",
            "lot_image",
            "auction_category",
            "auction_size",
            "opinion"
    };

    /**
     * This is the file name inside the app's database directory. Changing it starts a new empty
     * database and leaves the old file in place.
     */
    public static final String DATABASE_NAME = "brirolor.db";
    /**
     * Raising this number makes the next open call onUpgrade, which wipes every table. Lowering it
     * makes SQLiteOpenHelper call onDowngrade, which this class does not override, so the default
     * throws.
     */
    public static final int DATABASE_VERSION = 74;

    /**
     * The super constructor only records the settings. The database file is opened, and onCreate
     * or onUpgrade run, only on the first getReadableDatabase or getWritableDatabase call.
     */
    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The check compares counts only. Adding a create statement without its name makes
        // construction fail at once with an IllegalArgumentException that has no message. Swapping
        // in a wrong name still passes the check.
        if (CREATE_TABLE.length != TABLES.length) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file has no version yet, inside a
     * transaction it manages. If any statement throws, the transaction rolls back and no partial
     * schema is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLE) {
            db.execSQL(sql);
        }
    }

    /**
     * Runs for every older stored version, whatever the gap. For example, an install at version 73
     * opened with 74 drops all thirteen tables and recreates them empty. Tables that exist on disk
     * but are not listed in TABLES are left untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // IF EXISTS lets the drop succeed for tables that the older schema never had.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreation has to follow the drops. The create statements lack IF NOT EXISTS, so running
        // any of them while its table is still present would throw and roll back the upgrade.
        onCreate(db);
    }
}
