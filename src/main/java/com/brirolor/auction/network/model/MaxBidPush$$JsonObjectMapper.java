package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MaxBidPush$$JsonObjectMapper extends JsonMapper<MaxBidPush> {

  @Override
  public MaxBidPush parse(JsonParser jsonParser) throws IOException {
    MaxBidPush instance = new MaxBidPush();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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

  @Override
  public void parseField(MaxBidPush instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("comments_count".equals(fieldName)) {
      instance.commentsCount = jsonParser.getValueAsLong();
    } else if ("current_price".equals(fieldName)) {
      instance.currentPrice = jsonParser.getValueAsLong();
    } else if ("lot_id".equals(fieldName)) {
      instance.lotId = jsonParser.getValueAsLong();
    } else if ("lot_price".equals(fieldName)) {
      instance.lotPrice = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(MaxBidPush object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("comments_count", object.commentsCount);
    jsonGenerator.writeNumberField("current_price", object.currentPrice);
    jsonGenerator.writeNumberField("lot_id", object.lotId);
    jsonGenerator.writeNumberField("lot_price", object.lotPrice);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
