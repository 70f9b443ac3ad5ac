package com.mirivik.merchantapi;

/**
 * This class contains the amount and currency of a disposition. <br>
 */
public class PSCDispositionValueResult extends PSCResult {

  /**
   * Both fields default to empty, not null.
   */
  public String amount = "";
  public String currency = "";

  public PSCDispositionValueResult() {
    super();
  }

}
