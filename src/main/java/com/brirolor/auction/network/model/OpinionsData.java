/*
 * Holds one page of opinions returned by the server. It carries the positive and negative opinion
 * counts, the paging values count, limit and offset, flags for posting and banning, the opinions
 * themselves and any yellow cards. isLastBlock combines the server's flag with the paging values.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * 0 {all, посмотреть все}
 * 1 {positive, только положительные}
 * 2 { negative, только отрицательные}
 * 10 {my_all, все свои}
 * 11 {my_positive, свои положительные}
 * 12 {my_negative} свои отрицательные}
 */
@JsonObject
public class OpinionsData extends BasicData{

    /**
     * Codes 0 to 2 choose opinions by sign, and 10 to 12 choose the user's own, following the
     * class doc. Opinion.canDelete checks the 10 to 12 codes.
     */
    public static final int FILTER_ALL_IN = 0;
    public static final int FILTER_POSITIVE_IN = 1;
    public static final int FILTER_NEGATIVE_IN = 2;
    public static final int FILTER_ALL_OUT = 10;
    public static final int FILTER_POSITIVE_OUT = 11;
    public static final int FILTER_NEGATIVE_OUT = 12;

    @JsonField(name = "can_add_opinion")
    public boolean canAddOpinion = false;

    @JsonField(name = "user_banned")
    public boolean isUserBanned = false;

    /**
     * The -1 default remains when the response has no such key.
     */
    @JsonField(name = "opinion_count_positive")
    public long postitveOpinion = -1l;

    @JsonField(name = "opinion_count_negative")
    public long negativeOpinion = -1l;

    /**
     * *__count__ - Number. Количество комментариев
     * */
    @JsonField(name = "count")
    public long count;

    /**
     * *__limit__ - Number. Количество получаемых элементов
     * */

    @JsonField(name = "limit")
    public long limit;

    /**
     * *__offset__ - Number. smещение
     * */
    @JsonField(name = "offset")
    public long offset;

    @JsonField(name = "opinions")
    public List<Opinion> opinions;

    /**
     * Yellow cards
     */
    @JsonField(name = "yellow_cards")
    public List<YellowCard> yellowCards;

    /**
     * Kept boxed so that JSON null can be held as null. It defaults to true when the key is
     * absent.
     */
    @JsonField(name ="is_last_block")
    public Boolean isLastBlock = true;

    /**
     * Both conditions must hold: the flag must be true and offset plus limit must reach count.
     * Example: count 45 and limit 20 with offset 20 give 45 - 40 = 5, so false; with offset 40 the
     * result is -15, so true.
     */
    public boolean isLastBlock() {
        return isLastBlock && (count - (limit + offset)) <= 0;
    }

    @Override
    public String toString() {
        return "OpinionsData{" +
                "canAddOpinion=" + canAddOpinion +
                ", isUserBanned=" + isUserBanned +
                ", postitveOpinion=" + postitveOpinion +
                ", negativeOpinion=" + negativeOpinion +
                ", count=" + count +
                ", limit=" + limit +
                ", offset=" + offset +
                ", yellowCards=" + yellowCards +
                ", isLastBlock=" + isLastBlock +
                '}';
    }
}
