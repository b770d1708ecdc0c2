/*
 * Reads and writes the author object nested inside an auction lot's JSON, mapping each author_*
 * and opinion_count_* key to the same-named field of AuctionItem.Author. parse steps through the
 * object's keys and lets parseField fill a new instance, skipping whatever part of a value
 * parseField leaves unread. serialize writes the fields back and omits null strings.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionItem$Author$$JsonObjectMapper extends JsonMapper<AuctionItem.Author> {
  public AuctionItem.Author parse(JsonParser jsonParser) throws IOException {
    AuctionItem.Author instance = new AuctionItem.Author();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null, yields null. AuctionItem's author setter
    // treats null as no change.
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

  /**
   * Unknown keys are left untouched. author_id is read as a long and the opinion counts as ints,
   * and a JSON null in any of them coerces to 0.
   */
  public void parseField(AuctionItem.Author instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author_avatar".equals(fieldName)) {
      instance.author_avatar = jsonParser.getValueAsString(null);
    } else if ("author_id".equals(fieldName)) {
      instance.author_id = jsonParser.getValueAsLong();
    } else if ("author_name".equals(fieldName)) {
      instance.author_name = jsonParser.getValueAsString(null);
    } else if ("author_online".equals(fieldName)) {
      instance.author_online = jsonParser.getValueAsBoolean();
    } else if ("author_url".equals(fieldName)) {
      instance.author_url = jsonParser.getValueAsString(null);
    } else if ("opinion_count_negative".equals(fieldName)) {
      instance.opinion_count_negative = jsonParser.getValueAsInt();
    } else if ("opinion_count_positive".equals(fieldName)) {
      instance.opinion_count_positive = jsonParser.getValueAsInt();
    }
  }

  /**
   * The numbers and author_online are always written, so an author parsed without them is written
   * back with 0 and false.
   */
  public void serialize(AuctionItem.Author object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.author_avatar != null) {
      jsonGenerator.writeStringField("author_avatar", object.author_avatar);
    }
    jsonGenerator.writeNumberField("author_id", object.author_id);
    if (object.author_name != null) {
      jsonGenerator.writeStringField("author_name", object.author_name);
    }
    jsonGenerator.writeBooleanField("author_online", object.author_online);
    if (object.author_url != null) {
      jsonGenerator.writeStringField("author_url", object.author_url);
    }
    jsonGenerator.writeNumberField("opinion_count_negative", object.opinion_count_negative);
    jsonGenerator.writeNumberField("opinion_count_positive", object.opinion_count_positive);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
