/*
 * Checked exception that carries only a message about an authentication failure.
 */
package com.crashlytics.api;

@SuppressWarnings("serial")
public class AuthenticationException extends Exception
{
  public AuthenticationException(String message)
  {
    super(message);
  }
}
