// Stand-in for the Retrofit LoganSquare converter (com.github.aurae.retrofit2:converter-logansquare), not served
// by the registry: only the members this app calls.
package com.github.aurae.retrofit2;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.ParameterizedTypeAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class LoganSquareConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static LoganSquareConverterFactory create() {
        return new LoganSquareConverterFactory();
    }

    private LoganSquareConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class) {
            return new ResponseConverter<>(LoganSquare.mapperFor((Class<?>) type), Kind.OBJECT);
        }
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.ParameterizedType pt = (java.lang.reflect.ParameterizedType) type;
            Type raw = pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if (raw == List.class && args[0] instanceof Class) {
                return new ResponseConverter<>(LoganSquare.mapperFor((Class<?>) args[0]), Kind.LIST);
            }
            if (raw == Map.class && args[1] instanceof Class) {
                return new ResponseConverter<>(LoganSquare.mapperFor((Class<?>) args[1]), Kind.MAP);
            }
            ParameterizedType<Object> lsType = ParameterizedTypeAccessor.create(type);
            return new ResponseConverter<>(LoganSquare.mapperFor(lsType), Kind.OBJECT);
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type instanceof Class) {
            return new RequestConverter<>(LoganSquare.mapperFor((Class<?>) type));
        }
        if (type instanceof java.lang.reflect.ParameterizedType) {
            ParameterizedType<Object> lsType = ParameterizedTypeAccessor.create(type);
            return new RequestConverter<>(LoganSquare.mapperFor(lsType));
        }
        return null;
    }

    private enum Kind { OBJECT, LIST, MAP }

    private static final class ResponseConverter<T> implements Converter<ResponseBody, Object> {
        private final JsonMapper<T> mapper;
        private final Kind kind;

        ResponseConverter(JsonMapper<T> mapper, Kind kind) {
            this.mapper = mapper;
            this.kind = kind;
        }

        @Override
        public Object convert(ResponseBody value) throws IOException {
            InputStream is = value.byteStream();
            try {
                switch (kind) {
                    case LIST:
                        return mapper.parseList(is);
                    case MAP:
                        return mapper.parseMap(is);
                    default:
                        return mapper.parse(is);
                }
            } finally {
                value.close();
            }
        }
    }

    private static final class RequestConverter<T> implements Converter<T, RequestBody> {
        private final JsonMapper<T> mapper;

        RequestConverter(JsonMapper<T> mapper) {
            this.mapper = mapper;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            return RequestBody.create(MEDIA_TYPE, mapper.serialize(value));
        }
    }
}
