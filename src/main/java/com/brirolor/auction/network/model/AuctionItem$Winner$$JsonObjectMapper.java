/*
 * Reads and writes the winner object of an auction lot into AuctionItem.Winner. It shares the
 * author_* key names with the author object but carries price in place of the opinion counts.
 * parse loops over the keys into parseField and skips leftovers; serialize writes the fields back
 * and drops null strings.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AuctionItem$Winner$$JsonObjectMapper extends JsonMapper<AuctionItem.Winner> {
  public AuctionItem.Winner parse(JsonParser jsonParser) throws IOException {
    AuctionItem.Winner instance = new AuctionItem.Winner();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null yields null, and AuctionItem.setWinner then keeps any
    // winner values already set.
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

  public void parseField(AuctionItem.Winner instance, String fieldName, JsonParser jsonParser) throws IOException {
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
    } else if ("price".equals(fieldName)) {
      instance.price = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(AuctionItem.Winner object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.author_avatar != null) {
      jsonGenerator.writeStringField("author_avatar", object.author_avatar);
    }
    // author_id and author_online are primitives, so they are always written, as 0 and false when
    // never set.
    jsonGenerator.writeNumberField("author_id", object.author_id);
    if (object.author_name != null) {
      jsonGenerator.writeStringField("author_name", object.author_name);
    }
    jsonGenerator.writeBooleanField("author_online", object.author_online);
    if (object.author_url != null) {
      jsonGenerator.writeStringField("author_url", object.author_url);
    }
    if (object.price != null) {
      jsonGenerator.writeStringField("price", object.price);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
