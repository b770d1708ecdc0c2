/*
 * Converts auction lot JSON to and from AuctionItem using Jackson's streaming parser and
 * generator. parse walks one object key by key and hands each value to parseField. parseField
 * stores scalar values straight into public fields. It passes the nested author, properties,
 * winner and images values to AuctionItem's setTmp setters, which flatten them into columns.
 * Nested comments, authors, properties and winners go through the mappers held in static fields,
 * which every call shares. serialize writes the same keys back, leaving out null strings, lists
 * and nested objects.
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

public final class AuctionItem$$JsonObjectMapper extends JsonMapper<AuctionItem> {
  /**
   * Looked up once when the class loads, then reused by parse and serialize for every nested value
   * of these types.
   */
  private static final JsonMapper<AuctionItem.Author> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_AUTHOR__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionItem.Author.class);
  private static final JsonMapper<AuctionItem.LotProperties> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_LOTPROPERTIES__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionItem.LotProperties.class);
  private static final JsonMapper<AuctionItem.Winner> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_WINNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionItem.Winner.class);
  private static final JsonMapper<AuctionComment> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(AuctionComment.class);

  /**
   * Returns null instead of an item when the current value is not an object. For example, a JSON
   * null under a parent key yields null, and the parser stays on that token.
   */
  public AuctionItem parse(JsonParser jsonParser) throws IOException {
    AuctionItem instance = new AuctionItem();
    // A freshly created parser has no current token yet, so it is advanced once. When called for a
    // nested value, the parser already sits on that value's first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, moves onto its value, then lets parseField consume it. Keys are
    // handled in document order, so a later duplicate key overwrites an earlier one.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of any object or array value that parseField left unread, such as one under
      // an unknown key. After a value that parseField read fully, the parser sits on its end token
      // and this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Keys not listed here are ignored and then skipped by the caller. The numeric and boolean
   * getters coerce the token, so a JSON null gives 0 for a number and false for a boolean.
   */
  public void parseField(AuctionItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("advert_url".equals(fieldName)) {
      instance.advUrl = jsonParser.getValueAsString(null);
    } else if ("author_id".equals(fieldName)) {
      instance.authorId = jsonParser.getValueAsLong();
    } else if ("blitz_price".equals(fieldName)) {
      instance.blizPrice = jsonParser.getValueAsInt();
    } else if ("comments".equals(fieldName)) {
      // Any value other than an array, including null, sets comments to null. Each array element
      // is parsed as an AuctionComment, and an element that is not an object adds null to the
      // list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AuctionComment> collection1 = new ArrayList<AuctionComment>();
        AuctionComment temp;
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          temp = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(temp);
        }
        instance.comments = collection1;
      } else {
        instance.comments = null;
      }
    } else if ("comments_count".equals(fieldName)) {
      instance.commentsCount = jsonParser.getValueAsInt();
    } else if ("current_price".equals(fieldName)) {
      instance.currentPrice = jsonParser.getValueAsInt();
    } else if ("time_end".equals(fieldName)) {
      instance.endTime = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("image_url".equals(fieldName)) {
      instance.imageUrl = jsonParser.getValueAsString(null);
    } else if ("in_favorites".equals(fieldName)) {
      instance.isFavorite = jsonParser.getValueAsBoolean();
    } else if ("bid_forbidden".equals(fieldName)) {
      instance.isUserBidForbidden = jsonParser.getValueAsBoolean();
    } else if ("lot_price".equals(fieldName)) {
      instance.priceStep = jsonParser.getValueAsInt();
    } else if ("price_start".equals(fieldName)) {
      instance.startPrice = jsonParser.getValueAsInt();
    } else if ("time_start".equals(fieldName)) {
      instance.startTime = jsonParser.getValueAsLong();
    } else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else if ("author".equals(fieldName)) {
      // The nested author object is not kept. setTmpAuthor copies its values into AuctionItem's
      // author columns, and a null result leaves those columns as they were.
      instance.setTmpAuthor(COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_AUTHOR__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("properties".equals(fieldName)) {
      // setTmpProperties passes through to setProperties. Unlike author, a value that is not an
      // object resets every property column to its default.
      instance.setTmpProperties(COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_LOTPROPERTIES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("images".equals(fieldName)) {
      // Image URLs go through setTmpUrls into setImages, which joins them into one comma-separated
      // string and builds the LotImage list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        String temp;
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          temp = jsonParser.getValueAsString(null);
          collection2.add(temp);
        }
        instance.setTmpUrls(collection2);
      } else {
        instance.setTmpUrls(null);
      }
    } else if ("winner".equals(fieldName)) {
      // A null winner changes nothing, because setWinner ignores null.
      instance.setTmpWinner(COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_WINNER__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  /**
   * When writeStartAndEnd is false, the caller must open the object itself and close it
   * afterwards. Nested mappers are always called with true, so each nested value gets its own
   * braces. Primitive fields are always written.
   */
  public void serialize(AuctionItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.advUrl != null) {
      jsonGenerator.writeStringField("advert_url", object.advUrl);
    }
    jsonGenerator.writeNumberField("author_id", object.authorId);
    jsonGenerator.writeNumberField("blitz_price", object.blizPrice);
    List<AuctionComment> list = object.comments;
    if (list != null) {
      jsonGenerator.writeFieldName("comments");
      jsonGenerator.writeStartArray();
      // Null elements are skipped, so the written array can be shorter than the list.
      for (AuctionComment element : list) {
        if (element != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONCOMMENT__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("comments_count", object.commentsCount);
    jsonGenerator.writeNumberField("current_price", object.currentPrice);
    jsonGenerator.writeNumberField("time_end", object.endTime);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.imageUrl != null) {
      jsonGenerator.writeStringField("image_url", object.imageUrl);
    }
    jsonGenerator.writeBooleanField("in_favorites", object.isFavorite);
    jsonGenerator.writeBooleanField("bid_forbidden", object.isUserBidForbidden);
    jsonGenerator.writeNumberField("lot_price", object.priceStep);
    jsonGenerator.writeNumberField("price_start", object.startPrice);
    jsonGenerator.writeNumberField("time_start", object.startTime);
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (object.getTmpAuthor() != null) {
      jsonGenerator.writeFieldName("author");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_AUTHOR__JSONOBJECTMAPPER.serialize(object.getTmpAuthor(), jsonGenerator, true);
    }
    if (object.getTmpProperties() != null) {
      jsonGenerator.writeFieldName("properties");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_LOTPROPERTIES__JSONOBJECTMAPPER.serialize(object.getTmpProperties(), jsonGenerator, true);
    }
    List<String> list2 = object.getTmpUrls();
    if (list2 != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (String element : list2) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTmpWinner() != null) {
      jsonGenerator.writeFieldName("winner");
      COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM_WINNER__JSONOBJECTMAPPER.serialize(object.getTmpWinner(), jsonGenerator, true);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
