/*
 * Single-method interface that hands a result of type T to call.
 */
package com.crashlytics.tools.utils;

public interface Callback<T> {
    void call(T result);
}
