package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AuctionCommentsData$$JsonObjectMapper extends JsonMapper<AuctionCommentsData> {
  private static final JsonMapper<AuctionComment> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionComment.class);

  @Override
  public AuctionCommentsData parse(JsonParser jsonParser) throws IOException {
    AuctionCommentsData instance = new AuctionCommentsData();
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
  public void parseField(AuctionCommentsData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("comments".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AuctionComment> collection1 = new ArrayList<AuctionComment>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AuctionComment value1;
          value1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.auctionComments = collection1;
      } else {
        instance.auctionComments = null;
      }
    }
  }

  @Override
  public void serialize(AuctionCommentsData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<AuctionComment> lslist1 = object.auctionComments;
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("comments");
      jsonGenerator.writeStartArray();
      for (AuctionComment element1 : lslist1) {
        if (element1 != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
