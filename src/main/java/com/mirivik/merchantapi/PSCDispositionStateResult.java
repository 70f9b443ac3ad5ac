package com.mirivik.merchantapi;

/**
 * This class contains the return-values for the state-request and the current amount of the disposition.
 * <br>
 */
public class PSCDispositionStateResult extends PSCDispositionValueResult {

  // Result-Informations

  /**
   * Status of Disposition. <br>
   */
  public String state = "";

  /**
   * state starts empty and is filled from the response.
   */
  public PSCDispositionStateResult() {
    super();
  }

}
