package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionItemData$$JsonObjectMapper extends JsonMapper<AuctionItemData> {
  private static final JsonMapper<AuctionItem> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionItem.class);

  @Override
  public AuctionItemData parse(JsonParser jsonParser) throws IOException {
    AuctionItemData instance = new AuctionItemData();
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
  public void parseField(AuctionItemData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lot".equals(fieldName)) {
      instance.auctionItem = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AuctionItemData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.auctionItem != null) {
      jsonGenerator.writeFieldName("lot");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER.serialize(object.auctionItem, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
