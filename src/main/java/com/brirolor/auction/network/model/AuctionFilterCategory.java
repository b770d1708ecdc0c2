package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

/**
 * One category of the auction filter, stored in the auction_filter table.
 */
@StorIOSQLiteType(table = AuctionFilterCategory.TABLE_NAME)
public class AuctionFilterCategory {

    public static final String TABLE_NAME = "auction_filter";
    public static final String COL_ID = "_id";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_PARENT_TEXT = "parent_text";
    public static final String COL_ORDER = "display_order";
    public static final String COL_TEXT = "text";
    public static final String COL_SELECTED = "selected";

    @StorIOSQLiteColumn(key = true, name = COL_ID)
    public long id;

    @StorIOSQLiteColumn(name = COL_PARENT_ID)
    public long parentId;

    @StorIOSQLiteColumn(name = COL_PARENT_TEXT)
    public String parentText;

    @StorIOSQLiteColumn(name = COL_ORDER)
    public int order;

    @StorIOSQLiteColumn(name = COL_TEXT)
    public String text;

    @StorIOSQLiteColumn(name = COL_SELECTED)
    public boolean isSelected;

    public AuctionFilterCategory() {
    }

    @Override
    public String toString() {
        return "AuctionFilterCategory{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", parentText='" + parentText + '\'' +
                ", order=" + order +
                ", text='" + text + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
