/*
 * Reads and writes the JSON envelope of a page of favorites for LoganSquare: a "lots" array of
 * items and an "is_last_block" flag. parse walks the object's fields and hands each "lots" element
 * to the FavoriteItem mapper, which reads from the parser's current position. serialize writes the
 * same two fields and omits each one when it is null.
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

public final class FavoritesData$$JsonObjectMapper extends JsonMapper<FavoritesData> {
  /**
   * Looked up once when the class loads, then shared by every parse and serialize call.
   */
  private static final JsonMapper<FavoriteItem> COM_BRIROLOR_AUCTION_NETWORK_MODEL_FAVORITEITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(FavoriteItem.class);

  @Override
  public FavoritesData parse(JsonParser jsonParser) throws IOException {
    FavoritesData instance = new FavoritesData();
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
      // Skips the value of any field parseField ignored; after a consumed "lots" array it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FavoritesData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lots".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<FavoriteItem> collection1 = new ArrayList<FavoriteItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          FavoriteItem value1;
          // The parser sits on each element's first token. An element that isn't an object comes
          // back null and is still added to the list.
          value1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_FAVORITEITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.data = collection1;
      } else {
        instance.data = null;
      }
    } else if ("is_last_block".equals(fieldName)) {
      // A JSON null stores null, replacing the default true; a missing field keeps true.
      instance.isLastBlock = (jsonParser.getCurrentToken() != JsonToken.VALUE_NULL) ? jsonParser.getValueAsBoolean() : null;
    }
  }

  @Override
  public void serialize(FavoritesData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<FavoriteItem> lslocallots = object.data;
    if (lslocallots != null) {
      jsonGenerator.writeFieldName("lots");
      jsonGenerator.writeStartArray();
      for (FavoriteItem element1 : lslocallots) {
        // Null entries are skipped, so the written array can be shorter than data.
        if (element1 != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_FAVORITEITEM__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.isLastBlock != null) {
      jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
