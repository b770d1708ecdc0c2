package com.brirolor.auction.network.responce;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.network.model.BasicError;

import java.util.Arrays;

/**
 * Envelope of every API answer: {"errors": [...], "data": {...}}. errors is null or empty on
 * success.
 */
@JsonObject
public class GenericAnswer<T> extends BasicData {

    @JsonField(name = "errors")
    public BasicError[] errors;

    @JsonField(name = "data")
    public T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GenericAnswer{" +
                "errors=" + Arrays.toString(errors) +
                ", data=" + data +
                '}';
    }
}
