package com.mirivik.merchantapi;

/**
 * This class contains general result-values all functions. <br>
 */
public class PSCResult {

  // Result-Informations

  /**
   * Resultcode
   */
  public String resultcode = "0";

  /**
   * Errorcode
   */
  public String errorcode = "0";

  /**
   * Errormessage (Plausible message of an error)
   */
  public String errormessage = "";

  public PSCResult() {
    super();
  }

}
