/*
 * Converts one AuctionTypeStep between a JSON object and its six fields. parse positions the
 * parser on the object, returns null for anything else, and lets parseField assign each recognised
 * key while unread nested values are skipped. serialize writes every primitive field
 * unconditionally and writes message only when it is non-null.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionTypeStep$$JsonObjectMapper extends JsonMapper<AuctionTypeStep> {

    @Override
    public AuctionTypeStep parse(JsonParser jsonParser) throws IOException {
        AuctionTypeStep instance = new AuctionTypeStep();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // This null return is what turns a JSON null inside a steps array into a null list entry.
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

    public void parseField(AuctionTypeStep instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("active".equals(fieldName)) {
            instance.active = jsonParser.getValueAsBoolean();
        } else if ("commission".equals(fieldName)) {
            // The value is read as a double and then narrowed to float, so it is rounded to float
            // precision: 0.123456789 becomes about 0.12345679.
            instance.commission = (float) jsonParser.getValueAsDouble();
        } else if ("key".equals(fieldName)) {
            // key, start and step are longs, and a non-numeric value reads as 0.
            instance.key = jsonParser.getValueAsLong();
        } else if ("message".equals(fieldName)) {
            // A JSON null leaves message null, and serialize then omits it.
            instance.message = jsonParser.getValueAsString(null);
        } else if ("start".equals(fieldName)) {
            instance.start = jsonParser.getValueAsLong();
        } else if ("step".equals(fieldName)) {
            instance.step = jsonParser.getValueAsLong();
        }
    }

    @Override
    public void serialize(AuctionTypeStep object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeBooleanField("active", object.active);
        jsonGenerator.writeNumberField("commission", object.commission);
        jsonGenerator.writeNumberField("key", object.key);
        if (object.message != null) {
            jsonGenerator.writeStringField("message", object.message);
        }
        jsonGenerator.writeNumberField("start", object.start);
        jsonGenerator.writeNumberField("step", object.step);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
