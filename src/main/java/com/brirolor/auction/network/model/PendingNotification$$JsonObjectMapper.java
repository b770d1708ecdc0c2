/*
 * Converts PendingNotification to and from JSON through LoganSquare's JsonMapper contract. parse
 * consumes a single JSON object and passes each value to parseField, which sets the field mapped
 * to that key. serialize writes the same keys back, omitting null strings but always writing the
 * four long fields. lotId has no JSON key, so a parsed instance keeps NO_ID_VAL there.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class PendingNotification$$JsonObjectMapper extends JsonMapper<PendingNotification> {
  @Override
  public PendingNotification parse(JsonParser jsonParser) throws IOException {
    com.brirolor.auction.network.model.PendingNotification instance = new com.brirolor.auction.network.model.PendingNotification();
    // Advances a fresh parser onto its first token; a parser already positioned by an enclosing
    // mapper is left as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or a non-object value is skipped and yields null.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField left unread, so the next loop step lands
      // on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PendingNotification instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author_name".equals(fieldName)) {
      instance.authorName = jsonParser.getValueAsString(null);
    } else if ("date".equals(fieldName)) {
      // Numeric fields go through getValueAsLong, so the string "1700" parses as 1700, and null or
      // unparsable text gives 0.
      instance.date = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("thread_id".equals(fieldName)) {
      instance.threadId = jsonParser.getValueAsLong();
    } else if ("user_id".equals(fieldName)) {
      instance.userId = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(PendingNotification object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.authorName != null) {
      jsonGenerator.writeStringField("author_name", object.authorName);
    }
    // date, id, thread_id and user_id are primitives and are written even when unset, as 0.
    jsonGenerator.writeNumberField("date", object.date);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    jsonGenerator.writeNumberField("thread_id", object.threadId);
    jsonGenerator.writeNumberField("user_id", object.userId);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
