/*
 * Unchecked signal that stored bytes ended before an expected length.
 */
package com.crashlytics.api.storage.exception;

public class InvalidFormatException extends RuntimeException {
}
