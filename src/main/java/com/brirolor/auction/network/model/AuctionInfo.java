/*
 * Holds the current auction's name, rules URL, start-price flag, categories and sizes. It is
 * filled from JSON by its generated mapper, which routes the nested data through setTmpCategories
 * and setTmpSizes into flat lists. It also travels through a Parcel. Static helpers keep the
 * scalar fields in the "prefs_current_auction_cache" preferences and replace the auction_category
 * and auction_size tables through a KlumbaDBClient. isCacheValid compares the day number written
 * by saveToCache, produced by cacheDay, with today's.
 */
package com.brirolor.auction.network.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.db.KlumbaDBClient;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@JsonObject
public class AuctionInfo extends BasicData implements Parcelable {
    private static final String TAG = "AuctionInfo";
    /**
     * These flat lists are what the Parcel code and saveToCache use. They start empty so the tmp
     * setters can append to them.
     */
    public List<AuctionCategory> categories = new ArrayList<>();
    public List<AuctionSize> sizes = new ArrayList<>();

    @JsonField(name = "auction_name")
    public String auctionName;
    @JsonField(name = "has_start_price")
    public boolean hasStartPrice;
    @JsonField(name = "auction_url")
    public String auctionRulesUrl;

    //temp fields
    @JsonField(name = "categories")
    private List<AuctionCategory> tmpCategories;
    /**
     * The two tmp fields exist only as JSON targets. The setters never assign them, so they stay
     * null.
     */
    @JsonField(name = "sizes")
    private HashMap<String, List<AuctionSize>> tmpSizes;

    public AuctionInfo(){}

    /**
     * Flattens three levels depth-first and appends them. For example, A with subcategories B
     * (children C, D) and E gives [A, B, C, D, E]. Top-level and second-level subcategories must
     * be non-null, or the loop throws NullPointerException. Those lists are then set to null, so
     * the stored objects no longer nest. A second call adds to the list rather than replacing it.
     */
    void setTmpCategories(List<AuctionCategory> categories) {
        if (categories == null) {
            return;
        }
        for(AuctionCategory category : categories){
            this.categories.add(category);
            for(AuctionCategory subcategory : category.subcategories){
                this.categories.add(subcategory);
                for(AuctionCategory types : subcategory.subcategories) {
                    this.categories.add(types);
                }
                subcategory.subcategories= null;
            }
            category.subcategories = null;
        }
    }

    List<AuctionCategory> getTmpCategories(){ throw new IllegalAccessError(); }

    /**
     * Dirty hack to get AuctionSize not as list directly but as list from HashMap of lists
     * @param tmpSizes HashMap of size lists; each map key is stored in the sizes' key field
     */
    public void setTmpSizes(HashMap<String, List<AuctionSize>> tmpSizes) {
        // A null map leaves sizes unchanged. The order of the appended sizes follows HashMap
        // iteration, not the JSON order, and entries are appended onto any sizes already present.
        if (tmpSizes != null) {
            for (String key : tmpSizes.keySet()) {
                List<AuctionSize> auctionSizes = tmpSizes.get(key);
                if (auctionSizes == null) {
                    continue;
                }
                for (AuctionSize auctionSize : auctionSizes) {
                    auctionSize.key = key;
                    sizes.add(auctionSize);
                }
            }
        }
    }

    public HashMap<String, List<AuctionSize>> getTmpSizes(){
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        return "AuctionInfo{" +
                "categories=" + categories +
                ", sizes=" + sizes +
                ", auctionName='" + auctionName + '\'' +
                ", hasStartPrice=" + hasStartPrice +
                ", auctionRulesUrl='" + auctionRulesUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categories);
        dest.writeTypedList(sizes);
        dest.writeString(this.auctionName);
        // Parcel has no boolean write here, so the flag goes out as 1 or 0 and is read back with
        // != 0.
        dest.writeByte(this.hasStartPrice ? (byte) 1 : (byte) 0);
        dest.writeString(this.auctionRulesUrl);
    }

    protected AuctionInfo(Parcel in) {
        // createTypedArrayList replaces the empty lists that the field initializers created.
        this.categories = in.createTypedArrayList(AuctionCategory.CREATOR);
        this.sizes = in.createTypedArrayList(AuctionSize.CREATOR);
        this.auctionName = in.readString();
        this.hasStartPrice = in.readByte() != 0;
        this.auctionRulesUrl = in.readString();
    }

    public static final Creator<AuctionInfo> CREATOR = new Creator<AuctionInfo>() {
        @Override
        public AuctionInfo createFromParcel(Parcel source) {
            return new AuctionInfo(source);
        }

        @Override
        public AuctionInfo[] newArray(int size) {
            return new AuctionInfo[size];
        }
    };

    /**
     * Restores only the three scalar fields; categories and sizes stay empty, since saveToCache
     * keeps them in database tables instead. Missing keys give a null name, a null URL and false.
     */
    public static AuctionInfo getCached(Context c) {
        AuctionInfo auctionInfo = new AuctionInfo();
        auctionInfo.auctionName = c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).getString("auctionName", null);
        auctionInfo.hasStartPrice = c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).getBoolean("auctionHasStartPrice", false);
        auctionInfo.auctionRulesUrl = c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).getString("auctionRulesUrl", null);
        Log.d(TAG, "getCached: " + auctionInfo);
        return auctionInfo;
    }

    /**
     * A null aInfo does nothing. With a null client the database steps are skipped, but the
     * preferences are still written. Each preference is saved by its own editor with apply.
     */
    public static void saveToCache(Context c, AuctionInfo aInfo, @Nullable KlumbaDBClient client) {
        if(aInfo != null) {
            // Only the calendar day (year and day of the year) is stored, and isCacheValid compares it
            // with the same time zone.
            int now = cacheDay();
            // This writes auctionActive=1, which the last put below writes again.
            setAuctionActive(true, c);
            c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putInt("cacheDate", now).apply();

            // Every existing row is deleted before the new ones are put, so categories absent from
            // the new data do not remain. Both steps block the calling thread.
            if (client != null && aInfo.categories != null) {
                //refresh table
                client.db().delete().byQuery(DeleteQuery.builder()
                        .table("auction_category")
                        .build()).prepare().executeAsBlocking();
                client.db().put().objects(aInfo.categories)
                        .prepare()
                        .executeAsBlocking();
            }
            if (client != null && aInfo.sizes != null) {
                //refresh table
                client.db().delete().byQuery(DeleteQuery.builder()
                        .table("auction_size")
                        .build()).prepare().executeAsBlocking();
                client.db().put().objects(aInfo.sizes)
                        .prepare()
                        .executeAsBlocking();
            }
            c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putString("auctionName", aInfo.auctionName).apply();
            c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putBoolean("auctionHasStartPrice", aInfo.hasStartPrice).apply();
            c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putString("auctionRulesUrl", aInfo.auctionRulesUrl).apply();
            c.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putInt("auctionActive", 1).apply();
        }
    }

    /**
     * Tri-state: stored 1 gives TRUE, 0 gives FALSE, and a missing key (-1) or any other value
     * gives null.
     */
    public static Boolean isAuctionActive(Context ctx) {
        int act = ctx.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).getInt("auctionActive", -1);
        return act == 1 ? Boolean.TRUE : (act == 0 ? Boolean.FALSE : null);
    }

    public static void setAuctionActive(Boolean active, Context ctx) {
        // Null is stored as -1, so isAuctionActive reads it back as null.
        int act = active == null ? -1 : (active ? 1 : 0);
        ctx.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).edit().putInt("auctionActive", act).apply();
    }

    /**
     * True only when the stored calendar day equals today's in that zone and the hour is
     * neither 23 nor 0. Between 23:00 and 00:59 the cache always counts as stale.
     */
    public static boolean isCacheValid(Context ctx) {
        //invalidate cache each day at night
        int now = cacheDay();
        // When no date has been saved, -1 never equals a cacheDay value, so the cache counts as
        // invalid.
        int cacheDate = ctx.getSharedPreferences("prefs_current_auction_cache", Context.MODE_PRIVATE).getInt("cacheDate", -1);
        if (cacheDate == now) {
            int hour = GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/Kiev")).get(GregorianCalendar.HOUR_OF_DAY);
            if (hour != 23 && hour != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * DAY_OF_YEAR is at most 366, so multiplying the year by 1000 gives a distinct number for each
     * day. For example, day 45 of year Y gives Y*1000+45.
     */
    public static int cacheDay() {
        Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/Kiev"));
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

}
