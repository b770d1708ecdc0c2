/*
 * Converts Message objects to and from JSON with Jackson's streaming parser and generator, as a
 * LoganSquare JsonMapper. parse checks that the input is a JSON object, walks its fields one at a
 * time, and hands each value to parseField. parseField matches the key against the known names and
 * assigns the field. Unknown keys leave the instance untouched. serialize writes the same keys
 * back, leaving out string fields that are null and always writing the primitive ones.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Message$$JsonObjectMapper extends JsonMapper<Message> {
  @Override
  public Message parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the token check and is discarded if the input turns out not
    // to be an object.
    Message instance = new Message();
    // A freshly created parser has no current token yet, so it is advanced once to reach the first
    // token of the value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object (an array, a scalar or JSON null) yields null. skipChildren
    // moves past a whole array so the caller's parser stays aligned, and does nothing for a
    // scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a FIELD_NAME token. The name is read first and then the parser steps onto
    // that field's value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // When the value was an object or array that parseField did not consume, for example under
      // an unknown key, this skips to its end so the next token is the following field name. For
      // scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Message instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A key that matches none of the branches is ignored. getValueAsString(null) yields null for a
    // JSON null, and Jackson's getValueAsLong/Int/Boolean fall back to 0 or false for values they
    // cannot convert.
    if ("author_avatar".equals(fieldName)) {
      instance.authorAvatar = jsonParser.getValueAsString(null);
    }
    else if ("author_name".equals(fieldName)) {
      instance.authorName = jsonParser.getValueAsString(null);
    }
    else if ("author_online".equals(fieldName)) {
      instance.authorOnline = jsonParser.getValueAsBoolean();
    }
    else if ("author_url".equals(fieldName)) {
      instance.authorUrl = jsonParser.getValueAsString(null);
    }
    else if ("item_auc".equals(fieldName)) {
      // The JSON key "item_auc" fills the field spelled autionId.
      instance.autionId = jsonParser.getValueAsLong();
    }
    else if ("date".equals(fieldName)) {
      instance.date = jsonParser.getValueAsLong();
    }
    else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    }
    else if ("preview_url".equals(fieldName)) {
      instance.imgPrevUrl = jsonParser.getValueAsString(null);
    }
    else if ("image_url".equals(fieldName)) {
      instance.imgUrl = jsonParser.getValueAsString(null);
    }
    else if ("is_readed".equals(fieldName)) {
      instance.isReaded = jsonParser.getValueAsBoolean();
    }
    else if ("object_id".equals(fieldName)) {
      instance.objectId = jsonParser.getValueAsLong();
    }
    else if ("order_status".equals(fieldName)) {
      // If the key is absent, orderStatus keeps its Message default of ORDER_STATUS_NOT_ORDER
      // (-100). It is not reset to 0.
      instance.orderStatus = jsonParser.getValueAsLong();
    }
    else if ("prev_message_id".equals(fieldName)) {
      // If the key is absent, prevMessageId stays at its default of -1.
      instance.prevMessageId = jsonParser.getValueAsLong();
    }
    else if ("used_image_url".equals(fieldName)) {
      instance.sellImageUrl = jsonParser.getValueAsString(null);
    }
    else if ("used_location".equals(fieldName)) {
      instance.sellLocation = jsonParser.getValueAsString(null);
    }
    else if ("used_price".equals(fieldName)) {
      instance.sellPrice = jsonParser.getValueAsString(null);
    }
    else if ("used_title".equals(fieldName)) {
      instance.sellTitle = jsonParser.getValueAsString(null);
    }
    else if ("used_url".equals(fieldName)) {
      instance.sellUrl = jsonParser.getValueAsString(null);
    }
    else if ("item_sp".equals(fieldName)) {
      instance.spId = jsonParser.getValueAsLong();
    }
    else if ("status".equals(fieldName)) {
      instance.status = jsonParser.getValueAsInt();
    }
    else if ("text".equals(fieldName)) {
      instance.text = jsonParser.getValueAsString(null);
    }
    else if ("thread_id".equals(fieldName)) {
      instance.threadId = jsonParser.getValueAsLong();
    }
    else if ("user_id".equals(fieldName)) {
      instance.userId = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(Message object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing writeStartAndEnd as false lets a caller write these fields into an object it has
    // already opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out entirely, so after a round trip they come back as null through
    // parse.
    if (object.authorAvatar != null) {
      jsonGenerator.writeStringField("author_avatar", object.authorAvatar);
    }
    if (object.authorName != null) {
      jsonGenerator.writeStringField("author_name", object.authorName);
    }
    // Primitive fields are always written, including defaults such as order_status -100 or
    // prev_message_id -1.
    jsonGenerator.writeBooleanField("author_online", object.authorOnline);
    if (object.authorUrl != null) {
      jsonGenerator.writeStringField("author_url", object.authorUrl);
    }
    jsonGenerator.writeNumberField("item_auc", object.autionId);
    jsonGenerator.writeNumberField("date", object.date);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.imgPrevUrl != null) {
      jsonGenerator.writeStringField("preview_url", object.imgPrevUrl);
    }
    if (object.imgUrl != null) {
      jsonGenerator.writeStringField("image_url", object.imgUrl);
    }
    jsonGenerator.writeBooleanField("is_readed", object.isReaded);
    jsonGenerator.writeNumberField("object_id", object.objectId);
    jsonGenerator.writeNumberField("order_status", object.orderStatus);
    jsonGenerator.writeNumberField("prev_message_id", object.prevMessageId);
    if (object.sellImageUrl != null) {
      jsonGenerator.writeStringField("used_image_url", object.sellImageUrl);
    }
    if (object.sellLocation != null) {
      jsonGenerator.writeStringField("used_location", object.sellLocation);
    }
    if (object.sellPrice != null) {
      jsonGenerator.writeStringField("used_price", object.sellPrice);
    }
    if (object.sellTitle != null) {
      jsonGenerator.writeStringField("used_title", object.sellTitle);
    }
    if (object.sellUrl != null) {
      jsonGenerator.writeStringField("used_url", object.sellUrl);
    }
    jsonGenerator.writeNumberField("item_sp", object.spId);
    jsonGenerator.writeNumberField("status", object.status);
    if (object.text != null) {
      jsonGenerator.writeStringField("text", object.text);
    }
    jsonGenerator.writeNumberField("thread_id", object.threadId);
    jsonGenerator.writeNumberField("user_id", object.userId);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
