package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of the "errors" array of an answer.
 */
@JsonObject
public class BasicError {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @Override
    public String toString() {
        return "BasicError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
