/*
 * Single-method interfaces: one supplies a value, one maps an argument.
 */
package com.peltatec.appuilib.util;

public class Callbacks {

    public interface Supplier<T> {
        T get();
    }

    public interface Function<A, R> {
        R apply(A a);
    }
}
