package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PhotoAddedData$$JsonObjectMapper extends JsonMapper<PhotoAddedData> {
  private static final JsonMapper<PhotoAddedInfo> COM_BRIROLOR_AUCTION_NETWORK_MODEL_PHOTOADDEDINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(PhotoAddedInfo.class);

  @Override
  public PhotoAddedData parse(JsonParser jsonParser) throws IOException {
    PhotoAddedData instance = new PhotoAddedData();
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
  public void parseField(PhotoAddedData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("photo".equals(fieldName)) {
      instance.photo = COM_BRIROLOR_AUCTION_NETWORK_MODEL_PHOTOADDEDINFO__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(PhotoAddedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.photo != null) {
      jsonGenerator.writeFieldName("photo");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_PHOTOADDEDINFO__JSONOBJECTMAPPER.serialize(object.photo, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
