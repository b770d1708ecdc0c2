package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AuctionCategoriesData$$JsonObjectMapper extends JsonMapper<AuctionCategoriesData> {
  private static final JsonMapper<AuctionCategory> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionCategory.class);

  @Override
  public AuctionCategoriesData parse(JsonParser jsonParser) throws IOException {
    AuctionCategoriesData instance = new AuctionCategoriesData();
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
  public void parseField(AuctionCategoriesData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("categories".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AuctionCategory> collection1 = new ArrayList<AuctionCategory>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AuctionCategory value1;
          value1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.categories = collection1;
      } else {
        instance.categories = null;
      }
    }
  }

  @Override
  public void serialize(AuctionCategoriesData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<AuctionCategory> lslist1 = object.categories;
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      for (AuctionCategory element1 : lslist1) {
        if (element1 != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCATEGORY__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
