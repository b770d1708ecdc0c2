/*
 * Converts AuctionComment objects to and from JSON with Jackson's streaming parser and generator,
 * under the LoganSquare JsonMapper contract. parse walks one JSON object token by token and hands
 * each value to parseField, which matches the key and sets the matching public field of the
 * instance. serialize writes the same keys back out. The JSON key for timestamp is "date" and for
 * isAuthorOnline is "author_online". status has no key, so it is neither read nor written here.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionComment$$JsonObjectMapper extends JsonMapper<AuctionComment> {

  @Override
  public AuctionComment parse(JsonParser jsonParser) throws IOException {
    AuctionComment instance = new AuctionComment();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // token before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a bare number or an array, is skipped as a whole and
    // yields null rather than an empty comment.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which parseField reads as the current token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array, this skips to its end so the next loop step lands on
      // the next field name; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AuctionComment instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys that match no branch are ignored. Numeric fields use getValueAsLong, which yields 0
    // when the value cannot be converted, and string fields get null for a JSON null.
    if ("auction_id".equals(fieldName)) {
      instance.auctionId = jsonParser.getValueAsLong();
    } else if ("author_avatar".equals(fieldName)) {
      instance.authorAvatar = jsonParser.getValueAsString(null);
    } else if ("author_id".equals(fieldName)) {
      instance.authorId = jsonParser.getValueAsLong();
    } else if ("author_name".equals(fieldName)) {
      instance.authorName = jsonParser.getValueAsString(null);
    } else if ("author_url".equals(fieldName)) {
      instance.authorUrl = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("author_online".equals(fieldName)) {
      instance.isAuthorOnline = jsonParser.getValueAsBoolean();
    } else if ("is_bid".equals(fieldName)) {
      instance.isBid = jsonParser.getValueAsBoolean();
    } else if ("parent_id".equals(fieldName)) {
      instance.parentId = jsonParser.getValueAsLong();
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("date".equals(fieldName)) {
      instance.timestamp = jsonParser.getValueAsLong();
    } else if ("winner".equals(fieldName)) {
      instance.winner = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(AuctionComment object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }


    // Primitive fields are always written, so a default 0 or false is emitted. Strings are written
    // only when non-null, so a null string is left out of the output rather than written as JSON
    // null.
    jsonGenerator.writeNumberField("auction_id", object.auctionId);
    if (object.authorAvatar != null) {
      jsonGenerator.writeStringField("author_avatar", object.authorAvatar);
    }


    jsonGenerator.writeNumberField("author_id", object.authorId);
    if (object.authorName != null) {
      jsonGenerator.writeStringField("author_name", object.authorName);
    }


    if (object.authorUrl != null) {      jsonGenerator.writeStringField("author_url", object.authorUrl);
    }
    jsonGenerator.writeNumberField("id", object.id);

    jsonGenerator.writeBooleanField("author_online", object.isAuthorOnline);

    jsonGenerator.writeBooleanField("is_bid", object.isBid);

    jsonGenerator.writeNumberField("parent_id", object.parentId);

    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    jsonGenerator.writeNumberField("date", object.timestamp);

    jsonGenerator.writeBooleanField("winner", object.winner);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
