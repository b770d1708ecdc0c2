/*
 * Converts UserInfo to and from JSON through LoganSquare's JsonMapper contract. parse reads a
 * single JSON object and hands each value to parseField, which sets the field mapped to that key;
 * unknown keys are ignored. serialize writes the keys back, omitting null strings but always
 * writing the flag, the counts and the id.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class UserInfo$$JsonObjectMapper extends JsonMapper<UserInfo> {
  @Override
  public UserInfo parse(JsonParser jsonParser) throws IOException {
    com.brirolor.auction.network.model.UserInfo instance = new com.brirolor.auction.network.model.UserInfo();
    // Advances a fresh parser onto its first token; a parser already on START_OBJECT is left in
    // place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or a non-object value is skipped and yields null.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any object or array value left unread, so the loop's next token is a field name
      // or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UserInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("online".equals(fieldName)) {
      // getValueAsBoolean also accepts integers (non-zero is true) and the strings "true" and
      // "false"; anything else gives false.
      instance.isUserOnline = jsonParser.getValueAsBoolean();
    } else if ("opinion_count_negative".equals(fieldName)) {
      // A missing key leaves UserInfo's default of -1, but a key present with JSON null becomes 0
      // through getValueAsInt.
      instance.opinionNegative = jsonParser.getValueAsInt();
    } else if ("opinion_count_positive".equals(fieldName)) {
      instance.opinionPositive = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.userId = jsonParser.getValueAsLong();
    } else if ("avatar_original".equals(fieldName)) {
      instance.userImageBigUrl = jsonParser.getValueAsString(null);
    } else if ("avatar".equals(fieldName)) {
      instance.userImageUrl = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.userName = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(UserInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive fields are always written, so an opinion count that was never set goes out as -1.
    jsonGenerator.writeBooleanField("online", object.isUserOnline);
    jsonGenerator.writeNumberField("opinion_count_negative", object.opinionNegative);
    jsonGenerator.writeNumberField("opinion_count_positive", object.opinionPositive);
    jsonGenerator.writeNumberField("id", object.userId);
    if (object.userImageBigUrl != null) {
      jsonGenerator.writeStringField("avatar_original", object.userImageBigUrl);
    }
    if (object.userImageUrl != null) {
      jsonGenerator.writeStringField("avatar", object.userImageUrl);
    }
    if (object.userName != null) {
      jsonGenerator.writeStringField("name", object.userName);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
