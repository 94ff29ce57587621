/*
 * Checked exception for library failures that can carry one of the EndUserError codes next to its
 * message.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserException extends Exception {
  private static final long serialVersionUID = 1L;

  public EndUserException() {
  }

  public EndUserException(String message) {
      super(message);
  }

  public EndUserException(String message, int errorCode) {
      super(message);
      this.errorCode = errorCode;
  }

  public EndUserException(String message, Throwable cause) {
      super(message, cause);
  }

  public EndUserException(Throwable cause) {
      super(cause);
  }

  public int GetErrorCode() {
      return errorCode;
  }

  /**
   * Only the message-and-code constructor changes this, so every other constructor reports
   * ERROR_NONE.
   */
  private int errorCode = EndUserError.ERROR_NONE;
}
