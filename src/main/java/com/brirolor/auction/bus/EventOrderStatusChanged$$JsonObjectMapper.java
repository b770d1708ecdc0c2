/*
 * Converts EventOrderStatusChanged to and from JSON with Jackson's streaming parser and generator,
 * under the LoganSquare JsonMapper contract. parse walks an object's keys and hands each value to
 * parseField, which fills the matching field; each orders element goes through the
 * OrderStatusChanged mapper. serialize writes the same three keys back. For
 * {"thread_id":5,"orders":[{}]}, threadId becomes 5, orders holds one element, and prevMessageId
 * stays 0.
 */
package com.brirolor.auction.bus;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EventOrderStatusChanged$$JsonObjectMapper extends JsonMapper<EventOrderStatusChanged> {
  private static final JsonMapper<OrderStatusChanged> ORDER_STATUS_CHANGED_MAPPER = LoganSquare.mapperFor(OrderStatusChanged.class);

  @Override
  public EventOrderStatusChanged parse(JsonParser jsonParser) throws IOException {
    EventOrderStatusChanged instance = new EventOrderStatusChanged();
    // A parser that has not been read yet has no current token, so it is advanced once to the
    // first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not a JSON object is skipped whole and yields null rather than an empty
    // instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value, so parseField sees the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value parseField left unread, such as an unknown key holding an object,
      // so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventOrderStatusChanged instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("orders".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<OrderStatusChanged> list = new ArrayList<OrderStatusChanged>();
        // Each nextToken lands on an element's first token, which the nested parse consumes
        // through its end.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OrderStatusChanged listItem;
          listItem = ORDER_STATUS_CHANGED_MAPPER.parse(jsonParser);
          list.add(listItem);
        }
        instance.orders = list;
      } else {
        // JSON null or any non-array value leaves orders null.
        instance.orders = null;
      }
    } else if ("last_message_id".equals(fieldName)) {
      // The key last_message_id is stored in prevMessageId.
      instance.prevMessageId = jsonParser.getValueAsLong();
    } else if ("thread_id".equals(fieldName)) {
      instance.threadId = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(EventOrderStatusChanged object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<OrderStatusChanged> lstOrders = object.orders;
    // A null list omits the orders key entirely rather than writing null.
    if (lstOrders != null) {
      jsonGenerator.writeFieldName("orders");
      jsonGenerator.writeStartArray();

      for (OrderStatusChanged elementOrders : lstOrders) {
        // Null elements are dropped, so a list of three with one null writes a two-item array.
        if (elementOrders != null) {
          ORDER_STATUS_CHANGED_MAPPER.serialize(elementOrders, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    // Both numbers are always written, as 0 when never set.
    jsonGenerator.writeNumberField("last_message_id", object.prevMessageId);
    jsonGenerator.writeNumberField("thread_id", object.threadId);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
