package com.brirolor.auction.network.responce;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.brirolor.auction.network.model.BasicError;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Mapper of the generic envelope. LoganSquare builds it by reflection for each concrete type,
 * passing the envelope type, the type of T and the mappers under construction.
 */
public final class GenericAnswer$$JsonObjectMapper<T> extends JsonMapper<GenericAnswer<T>> {
  private static final JsonMapper<BasicError> COM_BRIROLOR_AUCTION_NETWORK_MODEL_BASICERROR__JSONOBJECTMAPPER = LoganSquare.mapperFor(BasicError.class);

  private final JsonMapper<T> m84ClassJsonMapper;

  public GenericAnswer$$JsonObjectMapper(ParameterizedType type, ParameterizedType typeT, SimpleArrayMap<ParameterizedType, JsonMapper> partialMappers) {
    partialMappers.put(type, this);
    //noinspection unchecked
    m84ClassJsonMapper = LoganSquare.mapperFor(typeT, partialMappers);
  }

  @Override
  public GenericAnswer<T> parse(JsonParser jsonParser) throws IOException {
    GenericAnswer<T> instance = new GenericAnswer<T>();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GenericAnswer<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      instance.data = m84ClassJsonMapper.parse(jsonParser);
    } else if ("errors".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<BasicError> collection1 = new ArrayList<BasicError>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          BasicError value1;
          value1 = COM_BRIROLOR_AUCTION_NETWORK_MODEL_BASICERROR__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        BasicError[] array = collection1.toArray(new BasicError[collection1.size()]);
        instance.errors = array;
      } else {
        instance.errors = null;
      }
    }
  }

  @Override
  public void serialize(GenericAnswer<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeFieldName("data");
      m84ClassJsonMapper.serialize(object.data, jsonGenerator, true);
    }
    final BasicError[] lserrors = object.errors;
    if (lserrors != null) {
      jsonGenerator.writeFieldName("errors");
      jsonGenerator.writeStartArray();
      for (BasicError element1 : lserrors) {
        if (element1 != null) {
          COM_BRIROLOR_AUCTION_NETWORK_MODEL_BASICERROR__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
