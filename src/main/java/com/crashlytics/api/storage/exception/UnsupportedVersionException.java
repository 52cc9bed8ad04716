/*
 * Unchecked signal that a stored header carries a version get cannot read.
 */
package com.crashlytics.api.storage.exception;

public class UnsupportedVersionException extends RuntimeException {
}
