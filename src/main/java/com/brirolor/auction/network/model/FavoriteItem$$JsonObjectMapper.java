/*
 * Reads and writes the JSON form of a FavoriteItem for LoganSquare by walking a Jackson token
 * stream. parse steps through one object and hands each field to parseField, which sets the
 * matching FavoriteItem field. The "images" array goes through setTmpImages into setImages, which
 * needs the item's id, so parse restamps every LotImage once all fields are read. serialize writes
 * the fields under the same names and leaves out null strings.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FavoriteItem$$JsonObjectMapper extends JsonMapper<FavoriteItem> {
  @Override
  public FavoriteItem parse(JsonParser jsonParser) throws IOException {
    FavoriteItem instance = new FavoriteItem();
    // A fresh parser has no current token yet, so it is advanced once. A parser already placed on
    // the object's opening brace, as when a list mapper calls in, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField the parser may still sit on the start of a value nobody read, such as an
      // object under an unknown field name. skipChildren jumps to the end of that value, so the
      // next nextToken lands on the following field name.
      jsonParser.skipChildren();
    }
    // Stamps the final id into each LotImage, whatever the field order.
    for (LotImage image : instance.getImages()) {
      image.lotId = instance.id;
    }
    return instance;
  }

  @Override
  public void parseField(FavoriteItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("blitz_price".equals(fieldName)) {
      instance.blizPrice = jsonParser.getValueAsInt();
    } else if ("comments_count".equals(fieldName)) {
      instance.commentsCount = jsonParser.getValueAsInt();
    } else if ("current_price".equals(fieldName)) {
      instance.currentPrice = jsonParser.getValueAsInt();
    } else if ("time_end".equals(fieldName)) {
      instance.endTime = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsLong();
    } else if ("image_url".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null, so a null url stays null.
      instance.imageUrl = jsonParser.getValueAsString(null);
    } else if ("lot_price".equals(fieldName)) {
      instance.priceStep = jsonParser.getValueAsInt();
    } else if ("price_start".equals(fieldName)) {
      instance.startPrice = jsonParser.getValueAsInt();
    } else if ("time_start".equals(fieldName)) {
      instance.startTime = jsonParser.getValueAsLong();
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else if ("images".equals(fieldName)) {
      // setImages uses instance.id. If "images" comes before "id" in the JSON, each LotImage gets
      // the id parsed so far, which can be 0; parse stamps the final id once the object is read.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setTmpImages(collection1);
      } else {
        // Any non-array value, including null, reaches setImages as null, which leaves the image
        // list as it was.
        instance.setTmpImages(null);
      }
    }
  }

  @Override
  public void serialize(FavoriteItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields are written into an object the caller has already
    // opened and will close.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Numeric fields are always written, zero included, while title and image_url are left out
    // when null.
    jsonGenerator.writeNumberField("blitz_price", object.blizPrice);
    jsonGenerator.writeNumberField("comments_count", object.commentsCount);
    jsonGenerator.writeNumberField("current_price", object.currentPrice);
    jsonGenerator.writeNumberField("time_end", object.endTime);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.imageUrl != null) {
      jsonGenerator.writeStringField("image_url", object.imageUrl);
    }
    jsonGenerator.writeNumberField("lot_price", object.priceStep);
    jsonGenerator.writeNumberField("price_start", object.startPrice);
    jsonGenerator.writeNumberField("time_start", object.startTime);
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    List<String> lslocalimages = object.getTmpImages();
    if (lslocalimages != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocalimages) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
