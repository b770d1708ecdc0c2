/*
 * Reads and writes AuctionType JSON: two boolean flags plus a steps array whose elements are
 * handled by the shared AuctionTypeStep mapper. parse requires an object, feeds each key to
 * parseField and skips whatever value it leaves unread, so unknown keys, nested ones included, are
 * ignored. serialize mirrors this and writes steps only when the list is non-null.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AuctionType$$JsonObjectMapper extends JsonMapper<AuctionType> {

    /**
     * Fetched once and reused for every step element in both directions.
     */
    private static final JsonMapper<com.brirolor.auction.network.model.AuctionTypeStep> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPESTEP__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.brirolor.auction.network.model.AuctionTypeStep.class);

    @Override
    public AuctionType parse(JsonParser jsonParser) throws IOException {
        AuctionType instance = new AuctionType();
        // Moves past the empty starting state of a fresh parser. A parser that is already on the
        // opening brace stays where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    public void parseField(AuctionType instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("fixedCommision".equals(fieldName)) {
            // getValueAsBoolean returns false for a JSON null or for a value it cannot read as
            // true, so "fixedCommision":null reads as false.
            instance.fixedCommision = jsonParser.getValueAsBoolean();
        } else if ("fixedStart".equals(fieldName)) {
            instance.fixedStart = jsonParser.getValueAsBoolean();
        } else if ("steps".equals(fieldName)) {
            // Each array element is parsed in turn, and the step mapper returns null for a
            // non-object element, so the list can hold nulls. Example: [{…}, null] yields a
            // two-entry list whose second entry is null. A non-array value sets steps to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                java.util.ArrayList<com.brirolor.auction.network.model.AuctionTypeStep> collection = new java.util.ArrayList<com.brirolor.auction.network.model.AuctionTypeStep>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    com.brirolor.auction.network.model.AuctionTypeStep item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPESTEP__JSONOBJECTMAPPER.parse(jsonParser);
                    collection.add(item);
                }
                instance.steps = collection;
            } else {
                instance.steps = null;
            }
        }
    }

    @Override
    public void serialize(AuctionType object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeBooleanField("fixedCommision", object.fixedCommision);
        jsonGenerator.writeBooleanField("fixedStart", object.fixedStart);
        List<AuctionTypeStep> lstepsList = object.steps;
        if (lstepsList != null) {
            jsonGenerator.writeFieldName("steps");
            jsonGenerator.writeStartArray();
            for (AuctionTypeStep steps1 : lstepsList) {
                // Null entries are left out, so the two-entry list above is written as a
                // one-element array.
                if (steps1 != null) {
                    COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPESTEP__JSONOBJECTMAPPER.serialize(steps1, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
