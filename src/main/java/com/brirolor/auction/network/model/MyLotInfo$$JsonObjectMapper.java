/*
 * Maps JSON objects to MyLotInfo and back, field by field, through Jackson's streaming parser and
 * generator. parse checks that it starts on an object, then hands each field name and value to
 * parseField. parseField matches the name against a fixed set of keys and ignores the rest, and
 * serialize writes the same keys back. Some keys differ from the Java names: images fills
 * imagesNames, new fills isNew, and categoryLevel1 to categoryLevel3 fill the three selected
 * category ids. imagePaths has no key, so it never passes through JSON.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MyLotInfo$$JsonObjectMapper extends JsonMapper<MyLotInfo> {

  @Override
  public MyLotInfo parse(JsonParser jsonParser) throws IOException {
    MyLotInfo instance = new MyLotInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Returns null for any value that is not an object, after skipping it whole so the caller's
      // parser is left just past it.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips object or array values under keys parseField does not know; a parsed imageUrls array
      // already ends on END_ARRAY, so nothing more is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MyLotInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gender".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null or an object or array token, and the
      // text form of numbers and booleans, so 7 becomes "7".
      instance.gender = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // id is a primitive, so a JSON null or a non-numeric string leaves it at 0 rather than null;
      // a string such as "15" is coerced to 15.
      instance.id = jsonParser.getValueAsLong();
    } else if ("imageUrls".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> items = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A null element is kept as a null entry here but skipped by serialize, so ["a", null]
          // reads as two entries and writes back as ["a"].
          String item = jsonParser.getValueAsString(null);
          items.add(item);
        }
        instance.imageUrls = items;
      } else {
        instance.imageUrls = null;
      }
    } else if ("images".equals(fieldName)) {
      instance.imagesNames = jsonParser.getValueAsString(null);
    } else if ("new".equals(fieldName)) {
      // Boolean tokens are coerced too: true stores 1 and false stores 0, while a JSON null keeps
      // the field null.
      instance.isNew = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("price".equals(fieldName)) {
      instance.price = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("categoryLevel1".equals(fieldName)) {
      instance.selectedCatId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("categoryLevel2".equals(fieldName)) {
      instance.selectedSubCatId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("categoryLevel3".equals(fieldName)) {
      instance.selectedTypeId = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("sizes".equals(fieldName)) {
      instance.sizes = jsonParser.getValueAsString(null);
    } else if ("sizesKey".equals(fieldName)) {
      instance.sizesKey = jsonParser.getValueAsString(null);
    } else if ("startPrice".equals(fieldName)) {
      instance.startPrice = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(MyLotInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.gender != null) {
      jsonGenerator.writeStringField("gender", object.gender);
    }
    // id is written on every call, 0 included, since a primitive has no null to skip.
    jsonGenerator.writeNumberField("id", object.id);
    List<String> imageUrls = object.imageUrls;
    if (imageUrls != null) {
      jsonGenerator.writeFieldName("imageUrls");
      jsonGenerator.writeStartArray();
      for (String element : imageUrls) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.imagesNames != null) {
      jsonGenerator.writeStringField("images", object.imagesNames);
    }
    if (object.isNew != null) {
      // isNew always goes out as a number, so a value that was read from JSON true is written back
      // as 1.
      jsonGenerator.writeNumberField("new", object.isNew);
    }
    if (object.price != null) {
      jsonGenerator.writeNumberField("price", object.price);
    }
    if (object.selectedCatId != null) {
      jsonGenerator.writeNumberField("categoryLevel1", object.selectedCatId);
    }
    if (object.selectedSubCatId != null) {
      jsonGenerator.writeNumberField("categoryLevel2", object.selectedSubCatId);
    }
    if (object.selectedTypeId != null) {
      jsonGenerator.writeNumberField("categoryLevel3", object.selectedTypeId);
    }
    if (object.sizes != null) {
      jsonGenerator.writeStringField("sizes", object.sizes);
    }
    if (object.sizesKey != null) {
      jsonGenerator.writeStringField("sizesKey", object.sizesKey);
    }
    if (object.startPrice != null) {
      jsonGenerator.writeNumberField("startPrice", object.startPrice);
    }
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
