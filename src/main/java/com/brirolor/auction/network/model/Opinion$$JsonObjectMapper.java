/*
 * Reads an opinion JSON object into an Opinion and writes one back. parse walks the tokens of one
 * object and passes each key, with the parser placed on that key's value, to parseField.
 * parseField matches the key and stores the value in the matching field. The "images" array is
 * collected into a list of strings and handed to Opinion.setTmpUrls, which builds both the image
 * list and the comma-joined column string. serialize writes the scalar fields under the same keys.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Opinion$$JsonObjectMapper extends JsonMapper<Opinion> {
  @Override
  public Opinion parse(JsonParser jsonParser) throws IOException {
    Opinion instance = new Opinion();
    // A fresh parser has not read any token yet, so it is advanced once to reach the object start.
    // When an enclosing mapper calls this, the parser already sits on START_OBJECT and is not
    // moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or a number, is skipped whole and yields
    // null rather than an empty Opinion.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the FIELD_NAME token to its value, so parseField reads the value itself.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps past an array or object value that parseField left unread, such as a nested object
      // under an unknown key. On scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Opinion instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("user_avatar".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a non-scalar value.
      instance.authorAvatar = jsonParser.getValueAsString(null);
    } else if ("user_id".equals(fieldName)) {
      // getValueAsLong gives 0 for a JSON null or text that is not a number.
      instance.authorId = jsonParser.getValueAsLong();
    } else if ("user_name".equals(fieldName)) {
      instance.authorName = jsonParser.getValueAsString(null);
    } else if ("user_url".equals(fieldName)) {
      instance.authorUrl = jsonParser.getValueAsString(null);
    } else if ("date".equals(fieldName)) {
      instance.date = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("negative".equals(fieldName)) {
      instance.isNegative = jsonParser.getValueAsBoolean();
    } else if ("user_online".equals(fieldName)) {
      instance.isUserOnline = jsonParser.getValueAsBoolean();
    } else if ("message_id".equals(fieldName)) {
      instance.messageId = jsonParser.getValueAsLong();
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("thread_id".equals(fieldName)) {
      // If the key is absent, the field keeps its -1 default, but an explicit null is stored as 0.
      instance.thread_id = jsonParser.getValueAsLong();
    } else if ("images".equals(fieldName)) {
      // Each array element is read as a string, and JSON null elements become null entries. A
      // non-array value calls setTmpUrls(null), which leaves the image fields as they were because
      // setImages ignores null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> urls = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String _item = jsonParser.getValueAsString(null);
          urls.add(_item);
        }
        instance.setTmpUrls(urls);
      } else
        instance.setTmpUrls( null);
    }
  }

  @Override
  public void serialize(Opinion object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out instead of being written as JSON null. Primitive fields are
    // written every time.
    if (object.authorAvatar != null) {
      jsonGenerator.writeStringField("user_avatar", object.authorAvatar);
    }
    jsonGenerator.writeNumberField("user_id", object.authorId);
    if (object.authorName != null) {
      jsonGenerator.writeStringField("user_name", object.authorName);
    }
    if (object.authorUrl != null) {
      jsonGenerator.writeStringField("user_url", object.authorUrl);
    }
    jsonGenerator.writeNumberField("date", object.date);
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeBooleanField("negative", object.isNegative);
    jsonGenerator.writeBooleanField("user_online", object.isUserOnline);
    jsonGenerator.writeNumberField("message_id", object.messageId);
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    jsonGenerator.writeNumberField("thread_id", object.thread_id);
    List<String> lslist = object.getTmpUrls();
    if (lslist != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (String _item : lslist) {
        if (_item != null) {
          jsonGenerator.writeString(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
