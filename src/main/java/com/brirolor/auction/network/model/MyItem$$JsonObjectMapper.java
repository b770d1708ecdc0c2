/*
 * Converts MyItem to and from JSON. parse walks the object's fields and passes each one to
 * parseField. serialize writes every primitive field each time and writes string fields only when
 * they are non-null. The "id" key goes through the item's server-id accessors instead of a plain
 * field.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MyItem$$JsonObjectMapper extends JsonMapper<MyItem> {

  @Override
  public MyItem parse(JsonParser jsonParser) throws IOException {
    MyItem instance = new MyItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Same loop as the other mappers: read the name, step to the value, fill the field, then skip
    // any nested value that parseField did not read.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MyItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("comments_count".equals(fieldName)) {
      // Primitive targets cannot hold null, so a JSON null here becomes 0.
      instance.aucCommentsCount = jsonParser.getValueAsInt();
    } else if ("time_end".equals(fieldName)) {
      instance.aucEndTime = jsonParser.getValueAsLong();
    } else if ("image_url".equals(fieldName)) {
      instance.aucImage = jsonParser.getValueAsString(null);
    } else if ("price_start".equals(fieldName)) {
      instance.aucStartPrice = jsonParser.getValueAsLong();
    } else if ("title".equals(fieldName)) {
      instance.aucTitle = jsonParser.getValueAsString(null);
    } else if ("lot_price".equals(fieldName)) {
      instance.currentPrice = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      // setServerId copies the value into id and aucId; serverId itself is not set by parsing.
      instance.setServerId(jsonParser.getValueAsLong());
    } else if ("time_start".equals(fieldName)) {
      instance.startTime = jsonParser.getValueAsLong();
    } else if ("winning_bid".equals(fieldName)) {
      // A JSON null or non-numeric value gives 0, replacing the -1 default.
      instance.winningBid = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(MyItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Primitives are written even when they hold defaults such as 0 or -1.
    jsonGenerator.writeNumberField("comments_count", object.aucCommentsCount);
    jsonGenerator.writeNumberField("time_end", object.aucEndTime);

    if (object.aucImage != null) {
      jsonGenerator.writeStringField("image_url", object.aucImage);
    }

    jsonGenerator.writeNumberField("price_start", object.aucStartPrice);

    if (object.aucTitle != null) {
      jsonGenerator.writeStringField("title", object.aucTitle);
    }

    jsonGenerator.writeNumberField("lot_price", object.currentPrice);
    jsonGenerator.writeNumberField("id", object.getServerId());
    jsonGenerator.writeNumberField("time_start", object.startTime);
    jsonGenerator.writeNumberField("winning_bid", object.winningBid);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
