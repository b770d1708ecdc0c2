/*
 * LoganSquare mapper between JSON and AuctionCategory, using the snake_case keys listed in
 * parseField. parse walks one JSON object field by field and recurses through the same mapper for
 * each subcategory. When the object ends, parse calls updateSubcategories, so children at every
 * level get their parent's id. serialize writes the same keys back but leaves out null strings and
 * a null list.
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

public final class AuctionCategory$$JsonObjectMapper extends JsonMapper<AuctionCategory> {
  /**
   * Mapper for this same class, used for the entries of the subcategories array.
   */
  private static final JsonMapper<AuctionCategory> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionCategory.class);

  @Override
  public AuctionCategory parse(JsonParser jsonParser) throws IOException {
    AuctionCategory instance = new AuctionCategory();
    // Lets parse start either on the object's opening token or just before it.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of an object or array value that parseField left unread, such as an unknown
      // nested field; a consumed subcategories array leaves the parser on its end token, so
      // nothing more is skipped.
      jsonParser.skipChildren();
    }
    // Overrides any parent_id the children carried with this object's id; a null subcategories
    // list becomes empty.
    instance.updateSubcategories();
    return instance;
  }

  @Override
  public void parseField(AuctionCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown field names match no branch and are ignored; Jackson's getValueAs methods give 0,
    // false or the null default when a value has another type.
    if ("filter_id".equals(fieldName)) {
      instance.filterId = jsonParser.getValueAsLong();
    }
    else if ("gender_option".equals(fieldName)) {
      instance.hasGenderOption = jsonParser.getValueAsBoolean();
    }
    else if ("new_option".equals(fieldName)) {
      instance.hasNewOption = jsonParser.getValueAsBoolean();
    }
    else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
    else if ("parent_id".equals(fieldName)) {
      instance.parentId = jsonParser.getValueAsLong();
    }
    else if ("sizes_key".equals(fieldName)) {
      instance.sizesKey = jsonParser.getValueAsString(null);
    }
    else if ("subcategories".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AuctionCategory> collection1 = new ArrayList<AuctionCategory>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element comes back null from parse and is still added to the list.
          AuctionCategory value1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.subcategories = collection1;
      } else {
        // Any value that is not an array, including null, sets the list to null;
        // updateSubcategories later replaces it with an empty one.
        instance.subcategories = null;
      }
    }
  }

  @Override
  public void serialize(AuctionCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields are written into an object the caller has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("filter_id", object.filterId);
    jsonGenerator.writeBooleanField("gender_option", object.hasGenderOption);
    jsonGenerator.writeBooleanField("new_option", object.hasNewOption);
    jsonGenerator.writeNumberField("id", object.getId());
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    jsonGenerator.writeNumberField("parent_id", object.parentId);
    if (object.sizesKey != null) {
      jsonGenerator.writeStringField("sizes_key", object.sizesKey);
    }
    List<AuctionCategory> lsubcategories = object.subcategories;
    if (lsubcategories != null) {
      jsonGenerator.writeFieldName("subcategories");
      jsonGenerator.writeStartArray();
      for (AuctionCategory element : lsubcategories) {
        // Null elements are dropped rather than written as JSON null.
        if (element != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
