/*
 * Converts MessagesData to and from JSON using LoganSquare's Jackson streaming parser and
 * generator. parse checks that the input is an object, then walks its fields and passes each name
 * and value token to parseField. parseField fills the matching boxed field and hands each element
 * of the "messages" array to the shared Message mapper. serialize writes only non-null fields, and
 * the same Message mapper writes the list elements.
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

public final class MessagesData$$JsonObjectMapper extends JsonMapper<MessagesData> {
  /**
   * Looked up once and shared by parseField and serialize for every element of the messages array.
   */
  private static final JsonMapper<Message> MESSAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Message.class);

  @Override
  public MessagesData parse(JsonParser jsonParser) throws IOException {
    MessagesData instance = new MessagesData();
    // A parser that has not started has no current token, so it is advanced once; a parser already
    // placed on a value, such as an array element, keeps its token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A null, array or scalar input is skipped along with any children and yields null rather than
    // an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before parseField reads it. The skipChildren that
      // follows steps over any object or array value that parseField left unread, such as an
      // unknown key, so the loop resumes at the next name.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MessagesData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("is_last_block".equals(fieldName)) {
      // JSON null leaves the field null; any other token is coerced by Jackson, so a value it
      // cannot read as a boolean becomes false.
      instance.isLastBlock = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("is_read".equals(fieldName)) {
      instance.isRead = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("last_message_id".equals(fieldName)) {
      instance.lastMessageId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("messages".equals(fieldName)) {
      // A JSON null or any non-array value sets messages to null, while [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Message> list = new ArrayList<Message>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element makes the Message parse return null, so that null is added to the
          // list.
          Message item = MESSAGE__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.messages = list;
      } else {
        instance.messages = null;
      }
    } else if ("recipient_id".equals(fieldName)) {
      // The key "recipient_id" fills the field spelled recepientId.
      instance.recepientId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("recipient_name".equals(fieldName)) {
      // JSON null, and also object or array values, give null here.
      instance.recipientName = jsonParser.getValueAsString(null);
    } else if ("thread_id".equals(fieldName)) {
      instance.threadId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    }
  }

  @Override
  public void serialize(MessagesData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the object, and these fields are written into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null fields are left out instead of being written as JSON null, so parsing the output leaves
    // them at their defaults.
    if (object.isLastBlock != null) {
      jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
    }

    if (object.isRead != null) {
      jsonGenerator.writeBooleanField("is_read", object.isRead);
    }

    if (object.lastMessageId != null) {
      jsonGenerator.writeNumberField("last_message_id", object.lastMessageId);
    }

    List<Message> list = object.messages;
    if (list != null) {
      jsonGenerator.writeFieldName("messages");
      jsonGenerator.writeStartArray();
      for (Message messagesElement : list) {
        // Null elements are dropped, so a list [m1, null, m2] is written as a two-element array.
        if (messagesElement != null) {
          MESSAGE__JSONOBJECTMAPPER.serialize(messagesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.recepientId != null) {
      jsonGenerator.writeNumberField("recipient_id", object.recepientId);
    }

    if (object.recipientName != null) {
      jsonGenerator.writeStringField("recipient_name", object.recipientName);
    }

    if (object.threadId != null) {
      jsonGenerator.writeNumberField("thread_id", object.threadId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
