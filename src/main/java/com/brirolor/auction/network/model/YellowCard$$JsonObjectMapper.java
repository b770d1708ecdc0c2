/*
 * Converts YellowCard to and from JSON through LoganSquare's JsonMapper contract. parse reads a
 * single JSON object and passes each value to parseField, which sets title, till or rulesUrl by
 * key and ignores other keys. serialize writes them back, leaving out null strings but always
 * writing till.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class YellowCard$$JsonObjectMapper extends JsonMapper<YellowCard> {
  @Override
  public YellowCard parse(JsonParser jsonParser) throws IOException {
    com.brirolor.auction.network.model.YellowCard instance = new com.brirolor.auction.network.model.YellowCard();
    // Advances a fresh parser onto its first token; a parser already positioned on START_OBJECT is
    // left as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, including JSON null, is skipped and yields null.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YellowCard instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("rules_url".equals(fieldName)) {
      instance.rulesUrl = jsonParser.getValueAsString(null);
    } else if ("till".equals(fieldName)) {
      // getValueAsLong turns a numeric string such as "90" into 90, and null or unparsable text
      // into 0.
      instance.till = jsonParser.getValueAsLong();
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(YellowCard object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.rulesUrl != null) {
      jsonGenerator.writeStringField("rules_url", object.rulesUrl);
    }
    // till is a primitive and is written even when unset, as 0.
    jsonGenerator.writeNumberField("till", object.till);
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
