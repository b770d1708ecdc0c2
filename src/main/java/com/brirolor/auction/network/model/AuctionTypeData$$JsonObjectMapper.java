package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionTypeData$$JsonObjectMapper extends JsonMapper<AuctionTypeData> {
  private static final JsonMapper<AuctionType> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPE__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionType.class);

  @Override
  public AuctionTypeData parse(JsonParser jsonParser) throws IOException {
    AuctionTypeData instance = new AuctionTypeData();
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
  public void parseField(AuctionTypeData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("types".equals(fieldName)) {
      instance.types = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPE__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AuctionTypeData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.types != null) {
      jsonGenerator.writeFieldName("types");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONTYPE__JSONOBJECTMAPPER.serialize(object.types, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
