package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MyLotData$$JsonObjectMapper extends JsonMapper<MyLotData> {
  private static final JsonMapper<MyLotInfo> COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYLOTINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(MyLotInfo.class);

  @Override
  public MyLotData parse(JsonParser jsonParser) throws IOException {
    MyLotData instance = new MyLotData();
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
  public void parseField(MyLotData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lot".equals(fieldName)) {
      instance.lotInfo = COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYLOTINFO__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(MyLotData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.lotInfo != null) {
      jsonGenerator.writeFieldName("lot");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_MYLOTINFO__JSONOBJECTMAPPER.serialize(object.lotInfo, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
