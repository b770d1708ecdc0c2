/*
 * Converts AuctionInfo to and from JSON as a LoganSquare mapper, using Jackson's streaming parser
 * and generator. parse walks the fields of one object and hands each value to parseField.
 * parseField sets the three scalar fields directly and sends the categories array and the sizes
 * object of arrays through setTmpCategories and setTmpSizes, so they end up in the flat categories
 * and sizes lists. Nested elements are read and written by shared AuctionCategory and AuctionSize
 * mappers. serialize writes the scalar fields, then whatever getTmpCategories and getTmpSizes
 * return, skipping null values.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AuctionInfo$$JsonObjectMapper extends JsonMapper<AuctionInfo> {
	/**
	 * The nested mappers are looked up once, when the class loads, and reused for every element in
	 * both directions.
	 */
	private static final JsonMapper<AuctionCategory> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionCategory.class);
	private static final JsonMapper<AuctionSize> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSIZE__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionSize.class);

  @Override
  public AuctionInfo parse(JsonParser jsonParser) throws IOException {
    AuctionInfo instance = new AuctionInfo();
    // At the top level the parser may not have read any token yet. Nested calls arrive already
    // positioned on START_OBJECT, so the extra advance is skipped for them.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object gives null. For example, a JSON null for the whole value
    // returns null, and skipChildren does nothing for such a scalar token.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME and advances onto the value before dispatching. The
    // skipChildren afterwards passes over an unhandled object or array whole, so the next
    // nextToken lands on the following field name.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AuctionInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("auction_name".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null or for a non-scalar value, so the field
      // is then left null.
      instance.auctionName = jsonParser.getValueAsString(null);
    } else if ("auction_url".equals(fieldName)) {
      instance.auctionRulesUrl = jsonParser.getValueAsString(null);
    } else if ("has_start_price".equals(fieldName)) {
      // A missing or unconvertible value yields false.
      instance.hasStartPrice = jsonParser.getValueAsBoolean();
    } else if ("categories".equals(fieldName)) {
              // Anything but an array passes null, and setTmpCategories returns on null without
              // touching categories.
              if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<AuctionCategory> collection = new ArrayList<AuctionCategory>();
          // Each nextToken lands on one element, which the category mapper parses. A JSON null
          // element comes back as null and is added as null.
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              AuctionCategory item;
              item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.parse(jsonParser);
              collection.add(item);
          }
          instance.setTmpCategories(collection);
      } else {
          instance.setTmpCategories(null);
      }
    } else if ("sizes".equals(fieldName)) {
              if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
          HashMap<String, List<AuctionSize>> map = new HashMap<String, List<AuctionSize>>();
          // Inside the sizes object, getText on each FIELD_NAME token gives the map key.
          while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
              String key;
              key = jsonParser.getText();
              jsonParser.nextToken();
              List<AuctionSize> value;
              // A null or non-array value stores a null list under its key, which setTmpSizes then
              // skips.
              if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                  value = null;
              } else {
                  if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                      ArrayList<AuctionSize> collection = new ArrayList<AuctionSize>();
                      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                          AuctionSize item;
                          item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSIZE__JSONOBJECTMAPPER.parse(jsonParser);
                          collection.add(item);
                      }
                      value = collection;
                  } else {
                      value = null;
                  }
              }
              map.put(key, value);
          }
          // For example, {"a":[s1,s2],"b":null} builds a->[s1,s2] and b->null. setTmpSizes then
          // appends s1 and s2 with key "a".
          instance.setTmpSizes(map);
      } else {
          instance.setTmpSizes(null);
      }
    }
  }

  @Override
  public void serialize(AuctionInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The two strings are omitted when null, while has_start_price is always written.
    if (object.auctionName != null) {
      jsonGenerator.writeStringField("auction_name", object.auctionName);
    }
    if (object.auctionRulesUrl != null) {
      jsonGenerator.writeStringField("auction_url", object.auctionRulesUrl);
    }
    jsonGenerator.writeBooleanField("has_start_price", object.hasStartPrice);
    {
        // A null list writes no categories field at all. Null elements are skipped, and each
        // element is written as a complete object (true).
        List<AuctionCategory> list = object.getTmpCategories();
        if (list != null) {
            jsonGenerator.writeFieldName("categories");
            jsonGenerator.writeStartArray();
            for (AuctionCategory toAuctionInfo : list) {
                if (toAuctionInfo != null) {
                    COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.serialize(toAuctionInfo, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
    }
    Map<String, List<AuctionSize>> map = object.getTmpSizes();
    if (map != null) {
        jsonGenerator.writeFieldName("sizes");
        jsonGenerator.writeStartObject();
        for (Map.Entry<String, List<AuctionSize>> entry : map.entrySet()) {
            jsonGenerator.writeFieldName(entry.getKey().toString());
            List<AuctionSize> value = entry.getValue();
            if (value != null) {
                List<AuctionSize> list = value;
                if (list != null) {
                    jsonGenerator.writeStartArray();
                    for (AuctionSize toAuctionInfo : list) {
                        if (toAuctionInfo != null) {
                            COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSIZE__JSONOBJECTMAPPER.serialize(toAuctionInfo, jsonGenerator, true);
                        }
                    }
                    jsonGenerator.writeEndArray();
                }
            }
        }
        jsonGenerator.writeEndObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
