/*
 * Reads and writes the properties object of an auction lot into AuctionItem.LotProperties, which
 * holds every value as a string. parse walks the keys and hands each one to parseField, skipping
 * any nested value left unread. serialize writes back only non-null fields, so a key absent on
 * input stays absent on output.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionItem$LotProperties$$JsonObjectMapper extends JsonMapper<AuctionItem.LotProperties> {
  public AuctionItem.LotProperties parse(JsonParser jsonParser) throws IOException {
    AuctionItem.LotProperties instance = new AuctionItem.LotProperties();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or any other non-object yields null, and setProperties then resets all property
    // columns.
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

  /**
   * Values are kept as text even when they look numeric. AuctionItem.setProperties later turns new
   * and in_stock into tri-state booleans and gender into a code. The key new fills isNew because
   * new is a Java keyword.
   */
  public void parseField(AuctionItem.LotProperties instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("brand".equals(fieldName)) {
      instance.brand = jsonParser.getValueAsString(null);
    } else if ("color".equals(fieldName)) {
      instance.color = jsonParser.getValueAsString(null);
    } else if ("delivery".equals(fieldName)) {
      instance.delivery = jsonParser.getValueAsString(null);
    } else if ("gender".equals(fieldName)) {
      instance.gender = jsonParser.getValueAsString(null);
    } else if ("in_stock".equals(fieldName)) {
      instance.in_stock = jsonParser.getValueAsString(null);
    } else if ("new".equals(fieldName)) {
      instance.isNew = jsonParser.getValueAsString(null);
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getValueAsString(null);
    }
  }

  /**
   * Every field is optional on output, so an all-null instance with writeStartAndEnd true writes
   * an empty object.
   */
  public void serialize(AuctionItem.LotProperties object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.brand != null) {
      jsonGenerator.writeStringField("brand", object.brand);
    }
    if (object.color != null) {
      jsonGenerator.writeStringField("color", object.color);
    }
    if (object.delivery != null) {
      jsonGenerator.writeStringField("delivery", object.delivery);
    }
    if (object.gender != null) {
      jsonGenerator.writeStringField("gender", object.gender);
    }
    if (object.in_stock != null) {
      jsonGenerator.writeStringField("in_stock", object.in_stock);
    }
    if (object.isNew != null) {
      jsonGenerator.writeStringField("new", object.isNew);
    }
    if (object.size != null) {
      jsonGenerator.writeStringField("size", object.size);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
