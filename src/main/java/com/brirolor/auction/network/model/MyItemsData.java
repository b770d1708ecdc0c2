package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class MyItemsData extends BasicData {

    /*
    * Поле является логическим элементом, который указывает,
    * на то, что серверная сторона больше не имеет следующих
    * данных для отправки. True, если сервер вернул последний блок
    * данных*/
    @JsonField(name = "is_last_block")
    public Boolean isLastBlock = true;

    public List<MyItem> data;

    public void setBids(List<MyItem> bids) {
        data = bids;
    }

    public void setLots(List<MyItem> lots) {
        data = lots;
    }

    // fields used only for serialization

    @JsonField(name = "bids")
    private List<MyItem> tmpBids;

    /**
     * Getter for jackson serialization
     * @return throws {@link IllegalArgumentException}
     */
    List<MyItem> getTmpBids() {
        throw new IllegalArgumentException();
    }

    /**
     * Setter for jackson serialization
     */
    void setTmpBids(List<MyItem> tmpBids) {
        setBids(tmpBids);
    }

    @JsonField(name = "lots")
    private List<MyItem> tmpLots;

    /**
     * Getter for jackson serialization
     * @return throws {@link IllegalArgumentException}
     */
    List<MyItem> getTmpLots() {
        throw new IllegalArgumentException();
    }

    /**
     * Setter for jackson serialization
     */
    void setTmpLots(List<MyItem> tmpLots) {
        setLots(tmpLots);
    }
}
