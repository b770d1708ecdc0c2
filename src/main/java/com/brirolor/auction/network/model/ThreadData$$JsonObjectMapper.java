package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ThreadData$$JsonObjectMapper extends JsonMapper<ThreadData> {
  private static final JsonMapper<ConversationThread> COM_BRIROLOR_AUCTION_NETWORK_MODEL_CONVERSATIONTHREAD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConversationThread.class);

  @Override
  public ThreadData parse(JsonParser jsonParser) throws IOException {
    ThreadData instance = new ThreadData();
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
  public void parseField(ThreadData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("thread".equals(fieldName)) {
      instance.thread = COM_BRIROLOR_AUCTION_NETWORK_MODEL_CONVERSATIONTHREAD__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ThreadData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.thread != null) {
      jsonGenerator.writeFieldName("thread");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_CONVERSATIONTHREAD__JSONOBJECTMAPPER.serialize(object.thread, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
