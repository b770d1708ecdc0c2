// Stand-in helper for the Retrofit LoganSquare converter (com.github.aurae.retrofit2:converter-logansquare), not
// served by the registry: builds a LoganSquare ParameterizedType from a java.lang.reflect.Type, which only this
// package may do in logansquare 1.3.7.
package com.bluelinelabs.logansquare;

import java.lang.reflect.Type;

public final class ParameterizedTypeAccessor {

    private ParameterizedTypeAccessor() {
    }

    @SuppressWarnings("unchecked")
    public static <T> ParameterizedType<T> create(Type type) {
        return new ParameterizedType.ConcreteParameterizedType<T>(type);
    }
}
