/*
 * Reports the outcome of creating a kit account as a status plus an optional account. Instances
 * come only from the static factories. accountCreated is the only one that carries an account, and
 * each failure factory pairs an absent account with its own FAILED_ status.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

public class KitAccountResponse
{
  public static enum AccountCreationStatus
  {
    CREATED,
    FAILED_UNAUTHENTICATED,
    FAILED_UNKNOWN,
    FAILED_EXISTED
  }

  private final Optional<KitAccount> _account;

  private final AccountCreationStatus _status;

  public static KitAccountResponse accountCreated(KitAccount aAccount)
  {
    return new KitAccountResponse(Optional.of(aAccount), AccountCreationStatus.CREATED);
  }

  public static KitAccountResponse unauthenticated()
  {
    return new KitAccountResponse(Optional.<KitAccount>absent(), AccountCreationStatus.FAILED_UNAUTHENTICATED);
  }

  public static KitAccountResponse accountExisted()
  {
    return new KitAccountResponse(Optional.<KitAccount>absent(), AccountCreationStatus.FAILED_EXISTED);
  }

  public static KitAccountResponse unknownFailure()
  {
    return new KitAccountResponse(Optional.<KitAccount>absent(), AccountCreationStatus.FAILED_UNKNOWN);
  }

  /**
   * Private, so status and account are always paired by one of the factories.
   */
  private KitAccountResponse(Optional<KitAccount> aAccount, AccountCreationStatus aAccountCreationStatus)
  {
    _account = aAccount;
    _status = aAccountCreationStatus;
  }

  public Optional<KitAccount> getKitAccount()
  {
    return _account;
  }

  public AccountCreationStatus getStatus()
  {
    return _status;
  }
}
