package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OnlinesData$$JsonObjectMapper extends JsonMapper<OnlinesData> {

  @Override
  public OnlinesData parse(JsonParser jsonParser) throws IOException {
    OnlinesData instance = new OnlinesData();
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
  public void parseField(OnlinesData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("online".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Long> collection1 = new ArrayList<Long>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Long value1;
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            value1 = null;
          } else {
            value1 = Long.valueOf(jsonParser.getValueAsLong());
          }
          collection1.add(value1);
        }
        instance.onlineUsersIdss = collection1;
      } else {
        instance.onlineUsersIdss = null;
      }
    }
  }

  @Override
  public void serialize(OnlinesData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Long> lslist1 = object.onlineUsersIdss;
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("online");
      jsonGenerator.writeStartArray();
      for (Long element1 : lslist1) {
        if (element1 != null) {
          jsonGenerator.writeNumber(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
