/*
 * Converts JSON objects into MyItemsData and back, using LoganSquare over Jackson's streaming
 * parser and generator. parse walks the object's fields one token at a time and passes each to
 * parseField. parseField fills is_last_block and hands every element of the bids or lots arrays to
 * the shared MyItem mapper. Both arrays reach the one data field through setTmpBids and
 * setTmpLots, so when a response carries both, the array that appears later in the JSON is the one
 * kept.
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

public final class MyItemsData$$JsonObjectMapper extends JsonMapper<MyItemsData> {
  private static final JsonMapper<MyItem> COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MyItem.class);

  @Override
  public MyItemsData parse(JsonParser jsonParser) throws IOException {
    MyItemsData instance = new MyItemsData();
    // A fresh parser has no current token yet, so advancing here lets parse start either at the
    // stream's beginning or on a value an outer mapper already reached.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Anything other than an object, such as a JSON null or an array, is skipped whole so the
      // parser stays in step, and the caller gets null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the whole value of a field that parseField ignored when that value is an object or
      // array; after a handled array the parser already sits on END_ARRAY, so this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MyItemsData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("is_last_block".equals(fieldName)) {
      // A JSON null replaces the default true with null rather than false; any other token goes
      // through Jackson's boolean coercion.
      instance.isLastBlock = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("bids".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MyItem> items = new ArrayList<MyItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MyItem item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYITEM__JSONOBJECTMAPPER.parse(jsonParser);
          items.add(item);
        }
        instance.setTmpBids(items);
      } else {
        // A null or scalar value sets data to null, even if a lots array read earlier had filled
        // it.
        instance.setTmpBids((List<MyItem>) null);
      }
    } else if ("lots".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MyItem> items = new ArrayList<MyItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MyItem item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYITEM__JSONOBJECTMAPPER.parse(jsonParser);
          items.add(item);
        }
        instance.setTmpLots(items);
      } else {
        instance.setTmpLots((List<MyItem>) null);
      }
    }
  }

  @Override
  public void serialize(MyItemsData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null flag is left out of the output entirely rather than written as JSON null.
    if (object.isLastBlock != null) {
      jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
    }
    List<MyItem> bidsList = object.getTmpBids();
    if (bidsList != null) {
      jsonGenerator.writeFieldName("bids");
      jsonGenerator.writeStartArray();
      for (MyItem item : bidsList) {
        if (item != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYITEM__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<MyItem> lotsList = object.getTmpLots();
    if (lotsList != null) {
      jsonGenerator.writeFieldName("lots");
      jsonGenerator.writeStartArray();
      for (MyItem item : lotsList) {
        if (item != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYITEM__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
