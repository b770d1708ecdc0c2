/*
 * Converts AuctionStatus between JSON and its fields, using keys equal to the column-name
 * constants declared on AuctionStatus. parse accepts only an object, passes each key and its value
 * token to parseField, and skips any nested value it did not read. serialize always writes the
 * three numeric fields and writes each winner string only when it is non-null, so parsing that
 * output gives back the same nulls.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionStatus$$JsonObjectMapper extends JsonMapper<AuctionStatus> {

  @Override
  public AuctionStatus parse(JsonParser jsonParser) throws IOException {
    AuctionStatus instance = new AuctionStatus();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or any other non-object yields null, not an empty status.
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

  public void parseField(AuctionStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("auction_id".equals(fieldName)) {
      instance.auctionId = jsonParser.getValueAsLong();
    } else if ("_id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("winner_avatar".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null and for an object or array, so the
      // winner fields stay null in those cases.
      instance.winnerAvatar = jsonParser.getValueAsString(null);
    } else if ("winner_name".equals(fieldName)) {
      instance.winnerName = jsonParser.getValueAsString(null);
    } else if ("winner_url".equals(fieldName)) {
      instance.winnerUrl = jsonParser.getValueAsString(null);
    } else if ("final_bid".equals(fieldName)) {
      // final_bid fills winningBid.
      instance.winningBid = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(AuctionStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("auction_id", object.auctionId);
    jsonGenerator.writeNumberField("_id", object.id);
    if (object.winnerAvatar != null) {
      jsonGenerator.writeStringField("winner_avatar", object.winnerAvatar);
    }
    if (object.winnerName != null) {
      jsonGenerator.writeStringField("winner_name", object.winnerName);
    }
    if (object.winnerUrl != null) {
      jsonGenerator.writeStringField("winner_url", object.winnerUrl);
    }
    jsonGenerator.writeNumberField("final_bid", object.winningBid);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
