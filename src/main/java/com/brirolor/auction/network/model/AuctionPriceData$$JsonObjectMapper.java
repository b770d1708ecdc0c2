/*
 * Maps AuctionPriceData to and from a flat JSON object with three numeric keys. parse walks the
 * object key by key through parseField. serialize always writes all three keys, because every
 * field is a primitive.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionPriceData$$JsonObjectMapper extends JsonMapper<AuctionPriceData> {



  @Override
  public AuctionPriceData parse(JsonParser jsonParser) throws IOException {
    AuctionPriceData instance = new AuctionPriceData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object input, including JSON null, is skipped and returns null.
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

  public void parseField(AuctionPriceData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lot_price".equals(fieldName)) {
      // The key lot_price fills bidStep, not price; current_price is what fills price. A
      // non-numeric value reads as 0 from getValueAsInt.
      instance.bidStep = jsonParser.getValueAsInt();
    } else if ("lot_id".equals(fieldName)) {
      // lot_id is read as a long, so ids beyond the int range survive.
      instance.lotId = jsonParser.getValueAsLong();
    } else if ("current_price".equals(fieldName)) {
      instance.price = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(AuctionPriceData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("lot_price", object.bidStep);
    jsonGenerator.writeNumberField("lot_id", object.lotId);
    jsonGenerator.writeNumberField("current_price", object.price);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
