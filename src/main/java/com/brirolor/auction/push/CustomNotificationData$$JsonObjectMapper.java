package com.brirolor.auction.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CustomNotificationData$$JsonObjectMapper extends JsonMapper<CustomNotificationData> {

  @Override
  public CustomNotificationData parse(JsonParser jsonParser) throws IOException {
    CustomNotificationData instance = new CustomNotificationData();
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
  public void parseField(CustomNotificationData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("action".equals(fieldName)) {
      instance.action = jsonParser.getValueAsInt();
    } else if ("image_hdpi".equals(fieldName)) {
      instance.imageUrlHdpi = jsonParser.getValueAsString(null);
    } else if ("image_mdpi".equals(fieldName)) {
      instance.imageUrlMdpi = jsonParser.getValueAsString(null);
    } else if ("image_xhdpi".equals(fieldName)) {
      instance.imageUrlXhdpi = jsonParser.getValueAsString(null);
    } else if ("image_xxhdpi".equals(fieldName)) {
      instance.imageUrlXxhdpi = jsonParser.getValueAsString(null);
    } else if ("image_xxxhdpi".equals(fieldName)) {
      instance.imageUrlXxxhdpi = jsonParser.getValueAsString(null);
    } else if ("payload".equals(fieldName)) {
      instance.payload = jsonParser.getValueAsString(null);
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(CustomNotificationData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("action", object.action);
    if (object.imageUrlHdpi != null) {
      jsonGenerator.writeStringField("image_hdpi", object.imageUrlHdpi);
    }
    if (object.imageUrlMdpi != null) {
      jsonGenerator.writeStringField("image_mdpi", object.imageUrlMdpi);
    }
    if (object.imageUrlXhdpi != null) {
      jsonGenerator.writeStringField("image_xhdpi", object.imageUrlXhdpi);
    }
    if (object.imageUrlXxhdpi != null) {
      jsonGenerator.writeStringField("image_xxhdpi", object.imageUrlXxhdpi);
    }
    if (object.imageUrlXxxhdpi != null) {
      jsonGenerator.writeStringField("image_xxxhdpi", object.imageUrlXxxhdpi);
    }
    if (object.payload != null) {
      jsonGenerator.writeStringField("payload", object.payload);
    }
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
