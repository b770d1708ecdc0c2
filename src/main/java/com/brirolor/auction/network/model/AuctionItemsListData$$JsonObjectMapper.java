/*
 * Reads and writes AuctionItemsListData as JSON through the Jackson streaming API, mapping the
 * keys lots, hide_sort_menu, is_last_block and start onto its fields. parse checks that the parser
 * is on an object, then passes each key and its value token to parseField, which fills the
 * instance. Lot objects go through the shared AuctionItem mapper in both directions. serialize
 * writes the same keys back, leaving out lots and is_last_block when they are null.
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

public final class AuctionItemsListData$$JsonObjectMapper extends JsonMapper<AuctionItemsListData> {

	/**
	 * Looked up once when the class loads and reused for every lot in both parse and serialize.
	 */
	private static final JsonMapper<com.brirolor.auction.network.model.AuctionItem> COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.brirolor.auction.network.model.AuctionItem.class);

  @Override
  public AuctionItemsListData parse(JsonParser jsonParser) throws IOException {
    AuctionItemsListData instance = new AuctionItemsListData();
    // A fresh parser has no current token yet, so it is advanced once. A caller that has already
    // put the parser on the opening brace skips this step.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any input other than an object, such as a JSON null or an array, is skipped whole and yields
    // null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown key whose value is an object or array, this skips the whole value so the
      // loop resumes at the next key. After a handled key the parser is already on a value's last
      // token, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(AuctionItemsListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lots".equals(fieldName)) {
      // A JSON null or any other non-array value sets the list to null. Example: "lots":[{…},{…}]
      // gives a list of two items, while "lots":null gives null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<com.brirolor.auction.network.model.AuctionItem> collection1 = new java.util.ArrayList<com.brirolor.auction.network.model.AuctionItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          com.brirolor.auction.network.model.AuctionItem item1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.auctionItems = collection1;
      } else {
        instance.auctionItems = null;
      }
    } else if ("hide_sort_menu".equals(fieldName)) {
      instance.isHideSortMenu = jsonParser.getValueAsBoolean();
    } else if ("is_last_block".equals(fieldName)) {
      // Unlike hide_sort_menu, a JSON null here is kept as null and overrides the default true. An
      // absent key leaves the default true.
      instance.isLastBlock = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("start".equals(fieldName)) {
      instance.nextAuctionStartTime = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(AuctionItemsListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<AuctionItem> lotsList = object.auctionItems;
    if (lotsList != null) {
      jsonGenerator.writeFieldName("lots");
      jsonGenerator.writeStartArray();
      for (AuctionItem lots1 : lotsList) {
       // Null entries are dropped, so the list [a, null, b] is written as a two-element array.
       if (lots1 != null) {
         COM_BRIROLOR_AUCTION_NETWORK_MODEL_AUCTIONITEM__JSONOBJECTMAPPER.serialize(lots1, jsonGenerator, true);
       }
      }
      jsonGenerator.writeEndArray();
    }
    // hide_sort_menu and start are primitives, so they are always written, even if they were never
    // set.
    jsonGenerator.writeBooleanField("hide_sort_menu", object.isHideSortMenu);

    if (object.isLastBlock != null) {
      jsonGenerator.writeBooleanField("is_last_block", object.isLastBlock);
    }

    jsonGenerator.writeNumberField("start", object.nextAuctionStartTime);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
