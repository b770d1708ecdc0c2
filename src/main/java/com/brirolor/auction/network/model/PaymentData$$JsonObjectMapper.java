/*
 * Converts PaymentData to and from JSON through LoganSquare's JsonMapper contract, using a
 * streaming Jackson parser and generator. parse walks a single JSON object token by token and
 * hands each value to parseField, which copies it into the public field for its key. serialize
 * writes the same keys back. Null strings are left out of the output, while order_id is always
 * written.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class PaymentData$$JsonObjectMapper extends JsonMapper<PaymentData> {
  @Override
  public PaymentData parse(JsonParser jsonParser) throws IOException {
    com.brirolor.auction.network.model.PaymentData instance = new com.brirolor.auction.network.model.PaymentData();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on
    // START_OBJECT, as when this mapper runs nested inside another, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, including JSON null, is skipped whole and yields null
    // rather than an empty PaymentData.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the field name to its value token, which parseField then reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume, this jumps to its
      // matching end token so the loop resumes at the next field name; on a scalar it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PaymentData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys that match no branch are ignored. The null default means a JSON null leaves a string
    // field null, and a number such as 10.5 is kept as the text "10.5".
    if ("amount".equals(fieldName)) {
      instance.amount = jsonParser.getValueAsString(null);
    } else if ("amount_with_fee".equals(fieldName)) {
      instance.amountWithFee = jsonParser.getValueAsString(null);
    } else if ("data".equals(fieldName)) {
      instance.data = jsonParser.getValueAsString(null);
    } else if ("order_id".equals(fieldName)) {
      // getValueAsLong coerces its input: a string "42" becomes 42, while null or unparsable text
      // becomes 0.
      instance.orderId = jsonParser.getValueAsLong();
    } else if ("redirect_url".equals(fieldName)) {
      instance.redirectURL = jsonParser.getValueAsString(null);
    } else if ("signature".equals(fieldName)) {
      instance.signature = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PaymentData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.amount != null) {
      jsonGenerator.writeStringField("amount", object.amount);
    }
    if (object.amountWithFee != null) {
      jsonGenerator.writeStringField("amount_with_fee", object.amountWithFee);
    }
    if (object.data != null) {
      jsonGenerator.writeStringField("data", object.data);
    }
    // orderId is a primitive, so it is written even when never set, as 0.
    jsonGenerator.writeNumberField("order_id", object.orderId);
    if (object.redirectURL != null) {
      jsonGenerator.writeStringField("redirect_url", object.redirectURL);
    }
    if (object.signature != null) {
      jsonGenerator.writeStringField("signature", object.signature);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
