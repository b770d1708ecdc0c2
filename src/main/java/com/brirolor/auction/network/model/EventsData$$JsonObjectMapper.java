/*
 * Reads and writes a page of events. The JSON holds an "events" array, whose items the shared
 * Event mapper parses and writes one by one, and an is_last_block flag. parse follows the same
 * field loop as the Event mapper. parseField places the parser on each array item before handing
 * it over.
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

public final class EventsData$$JsonObjectMapper extends JsonMapper<EventsData> {
    /**
     * Looked up once from LoganSquare's registry and shared by parse and serialize.
     */
    private static final JsonMapper<Event> eventMapper = LoganSquare.mapperFor(Event.class);

    @Override
    public EventsData parse(JsonParser jsonParser) throws IOException {
        EventsData instance = new EventsData();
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

    @Override
    public void parseField(EventsData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("events".equals(fieldName)) {
            ArrayList<Event> collection;
            // Any value that is not an array, including null, sets events to null rather than to
            // an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                collection = new ArrayList<Event>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Event item;
                    // Each item starts on its own token. A non-object item such as 5 makes the
                    // Event mapper return null, so [{...}, 5] gives a list holding one Event and
                    // one null.
                    item = eventMapper.parse(jsonParser);
                    collection.add(item);
                }
            } else {
                collection = null;
            }
            instance.events = collection;
        } else if ("is_last_block".equals(fieldName)) {
            // A JSON null replaces the default true with null, while a missing key keeps true. The
            // ternary boxes to Boolean, so the null branch is never unboxed.
            instance.isLastBlock = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
        }
    }

    @Override
    public void serialize(EventsData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        java.util.List<Event> list = object.events;
        if (list != null) {
            jsonGenerator.writeFieldName("events");
            jsonGenerator.writeStartArray();
            for (Event element : list) {
                // Null elements are dropped on output, so a list [e, null] writes a one-item
                // array.
                if (element != null) {
                    eventMapper.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.isLastBlock != null) {
            jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
