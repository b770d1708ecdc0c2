/*
 * Reads and writes an opinion-list response. It covers counts, paging values and flags, plus
 * nested arrays of opinions and yellow cards. parse walks the outer object and passes each key to
 * parseField. Array elements are handed to the Opinion and YellowCard mappers, each element's
 * parse starting on that element's START_OBJECT. serialize writes the same keys back and asks
 * those mappers to write each element with its own braces.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OpinionsData$$JsonObjectMapper extends JsonMapper<OpinionsData> {
  /**
   * These element mappers are looked up once, when the class loads, and are shared by every call.
   */
  private static final JsonMapper<Opinion> COM_BRIROLOR_AUCTION_NETWORK_MODEL_OPINION__JSONOBJECTMAPPER = LoganSquare.mapperFor(Opinion.class);
  private static final JsonMapper<YellowCard> COM_BRIROLOR_AUCTION_NETWORK_MODEL_YELLOWCARD__JSONOBJECTMAPPER = LoganSquare.mapperFor(YellowCard.class);

  @Override
  public OpinionsData parse(JsonParser jsonParser) throws IOException {
    OpinionsData instance = new OpinionsData();
    // As in the Opinion mapper, the parser is advanced only if no token has been read yet. A
    // non-object value gives null.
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
      // Skips nested values that parseField did not read, such as arrays or objects under unknown
      // keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OpinionsData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("can_add_opinion".equals(fieldName)) {
      instance.canAddOpinion = jsonParser.getValueAsBoolean();
    } else if ("count".equals(fieldName)) {
      instance.count = jsonParser.getValueAsLong();
    } else if ("is_last_block".equals(fieldName)) {
      // The field is a boxed Boolean, so a JSON null is kept as null instead of false. An absent
      // key leaves the default of true.
      instance.isLastBlock = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Boolean.valueOf(jsonParser.getValueAsBoolean()) : null;
    } else if ("user_banned".equals(fieldName)) {
      instance.isUserBanned = jsonParser.getValueAsBoolean();
    } else if ("limit".equals(fieldName)) {
      // An explicit JSON null becomes 0 through getValueAsLong.
      instance.limit = jsonParser.getValueAsLong();
    } else if ("opinion_count_negative".equals(fieldName)) {
      // If the key is absent, the field keeps -1; an explicit null is stored as 0.
      instance.negativeOpinion = jsonParser.getValueAsLong();
    } else if ("offset".equals(fieldName)) {
      instance.offset = jsonParser.getValueAsLong();
    } else if ("opinions".equals(fieldName)) {
      // The loop's nextToken lands on each element's START_OBJECT. Opinion's parse then finds a
      // current token and does not advance again. A non-object element gives a null entry, and a
      // non-array value sets opinions to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Opinion> lslist = new ArrayList<Opinion>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // When parse returns, the parser sits on this element's END_OBJECT, so the next
          // nextToken reaches the following element or END_ARRAY.
          Opinion _item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_OPINION__JSONOBJECTMAPPER.parse(jsonParser);
          lslist.add(_item);
        }
        instance.opinions = lslist;
      } else {
        instance.opinions = null;
      }
    } else if ("opinion_count_positive".equals(fieldName)) {
      instance.postitveOpinion = jsonParser.getValueAsLong();
    } else if ("yellow_cards".equals(fieldName)) {
      // Uses the same array walk as opinions, with each element parsed by the YellowCard mapper.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<YellowCard> lslist = new ArrayList<YellowCard>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          YellowCard _item = COM_BRIROLOR_AUCTION_NETWORK_MODEL_YELLOWCARD__JSONOBJECTMAPPER.parse(jsonParser);
          lslist.add(_item);
        }
        instance.yellowCards = lslist;
      } else {
        instance.yellowCards = null;
      }
    }
  }

  @Override
  public void serialize(OpinionsData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("can_add_opinion", object.canAddOpinion);
    jsonGenerator.writeNumberField("count", object.count);
    // A null isLastBlock is left out, so a round trip cannot tell null from an absent key.
    if (object.isLastBlock != null) {
      jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
    }
    jsonGenerator.writeBooleanField("user_banned", object.isUserBanned);
    jsonGenerator.writeNumberField("limit", object.limit);
    jsonGenerator.writeNumberField("opinion_count_negative", object.negativeOpinion);
    jsonGenerator.writeNumberField("offset", object.offset);
    List<Opinion> lslist = object.opinions;
    if (lslist != null) {
      jsonGenerator.writeFieldName("opinions");
      jsonGenerator.writeStartArray();
      for (Opinion _item : lslist) {
        // Null entries are skipped, so the written array can be shorter than the list.
        if (_item != null) {
          // Passing true makes the element mapper write the braces for each element.
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_OPINION__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("opinion_count_positive", object.postitveOpinion);
    List<YellowCard> lslist1 = object.yellowCards;
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("yellow_cards");
      jsonGenerator.writeStartArray();
      for (YellowCard _item : lslist1) {
        if (_item != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_YELLOWCARD__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
