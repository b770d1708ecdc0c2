/*
 * Reads and writes an Event as a flat JSON object through the Jackson streaming parser and
 * generator. parse walks the object's fields and hands each value token to parseField, which
 * copies it into the matching Event field by its JSON key. serialize writes the fields back,
 * leaving out string fields that are null but always writing the numeric ones.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Event$$JsonObjectMapper extends JsonMapper<Event> {

    @Override
    public Event parse(JsonParser jsonParser) throws IOException {
        Event instance = new Event();
        // A fresh parser has no current token yet, so it is moved forward once. A parser already
        // on an object, as when called from a list mapper, is left where it is.
        if (jsonParser.getCurrentToken() == null) {
          jsonParser.nextToken();
        }
        // Anything other than an object, such as a number or null, yields null instead of an
        // Event. skipChildren steps over a nested value so the caller's parser stays in step.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
          jsonParser.skipChildren();
          return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name to its value token, which is what parseField reads.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Consumes any object or array value that parseField did not read, so the next
            // nextToken lands on the following field name. For scalar values it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Event instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys fall through every branch and are ignored, and the caller skips their
        // value. Numeric fields use getValueAsLong, which gives 0 for null or non-numeric values,
        // so {"id": null} sets id to 0 rather than keeping the default of -1.
        if ("action".equals(fieldName)) {
            instance.actionType = jsonParser.getValueAsString(null);
        } else if ("class".equals(fieldName)) {
            instance.classType = jsonParser.getValueAsString(null);
        } else if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsLong();
        } else if ("message_id".equals(fieldName)) {
            instance.messageId = jsonParser.getValueAsLong();
        } else if ("object_id".equals(fieldName)) {
            instance.objectId = jsonParser.getValueAsLong();
        } else if ("object_name".equals(fieldName)) {
            instance.objectName = jsonParser.getValueAsString(null);
        } else if ("recipient_id".equals(fieldName)) {
            instance.recepientId = jsonParser.getValueAsLong();
        } else if ("text".equals(fieldName)) {
            instance.text = jsonParser.getValueAsString(null);
        } else if ("thread_id".equals(fieldName)) {
            instance.thread_id = jsonParser.getValueAsLong();
        } else if ("date".equals(fieldName)) {
            instance.timestamp = jsonParser.getValueAsLong();
        } else if ("is_read".equals(fieldName)) {
            // A JSON null is passed on as a null Integer, which setTmpisread turns into isRead
            // false. Only the number 1 gives true, so 0 and 2 both read as unread.
            instance.setTmpisread(jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null);
        } else if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString(null);
        } else if ("used_title".equals(fieldName)) {
            instance.used_title = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(Event object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false, the fields are written into an object the caller has
        // already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.actionType != null) {
            jsonGenerator.writeStringField("action", object.actionType);
        }
        if (object.classType != null) {
            jsonGenerator.writeStringField("class", object.classType);
        }
        jsonGenerator.writeNumberField("id", object.id);
        jsonGenerator.writeNumberField("message_id", object.messageId);
        jsonGenerator.writeNumberField("object_id", object.objectId);
        if (object.objectName != null) {
            jsonGenerator.writeStringField("object_name", object.objectName);
        }
        jsonGenerator.writeNumberField("recipient_id", object.recepientId);
        if (object.text != null) {
            jsonGenerator.writeStringField("text", object.text);
        }
        jsonGenerator.writeNumberField("thread_id", object.thread_id);
        jsonGenerator.writeNumberField("date", object.timestamp);
        if (object.getTmpisread() != null) {
            jsonGenerator.writeNumberField("is_read", object.getTmpisread());
        }
        if (object.url != null) {
            jsonGenerator.writeStringField("url", object.url);
        }
        if (object.used_title != null) {
            jsonGenerator.writeStringField("used_title", object.used_title);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
