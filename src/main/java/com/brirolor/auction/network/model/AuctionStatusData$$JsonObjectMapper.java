package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionStatusData$$JsonObjectMapper extends JsonMapper<AuctionStatusData> {
  private static final JsonMapper<AuctionStatus> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSTATUS__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionStatus.class);

  @Override
  public AuctionStatusData parse(JsonParser jsonParser) throws IOException {
    AuctionStatusData instance = new AuctionStatusData();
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
  public void parseField(AuctionStatusData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("status".equals(fieldName)) {
      instance.auctionStatus = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSTATUS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AuctionStatusData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.auctionStatus != null) {
      jsonGenerator.writeFieldName("status");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONSTATUS__JSONOBJECTMAPPER.serialize(object.auctionStatus, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
