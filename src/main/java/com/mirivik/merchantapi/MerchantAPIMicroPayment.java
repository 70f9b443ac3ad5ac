/*
 * Builds the HTTP query strings for three micropayment operations: creating a disposition, reading
 * its state and debiting it. Each operation has three overloads: one that finds the default
 * merchant properties file on the class path, one that takes a config file path, and one that
 * takes Properties. The first two only load the Properties and delegate to the third. The third
 * calls initFromProperties, URL-encodes each parameter into a query string and passes it to
 * execute with the operation's URL and function constants. A null Properties object returns the
 * no-properties error instead of sending a request.
 */
package com.mirivik.merchantapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class MerchantAPIMicroPayment extends MerchantAPIBase {

  public MerchantAPIMicroPayment() {
    super("JSSE Micropayment API");
    // Reads the logging configuration from system properties as soon as the object is built.
    this.readOptions();
  }

  /**
   * Encodes with UTF-8, which every Java platform must support, so the catch only turns the
   * checked exception into an unchecked one. String.valueOf turns a null argument into the text
   * "null", which is then sent. For example, "a b&c" becomes "a+b%26c".
   */
  private static String urlEncode(String value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  public PSCResult create_disposition(String _mid, String _mtid, String _amount, String _currency, String _businessType, String _reportingCriteria, String _okurl, String _nokurl) {
    // searchAlongClassPath returns null when no class path directory holds the file.
    String propertiesfile = MerchantAPIUtil.searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
      // Any exception while loading is reported as the file missing from the class path.
      properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
      return MerchantAPIErrors.setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return create_disposition(_mid, _mtid, _amount, _currency, _businessType, _reportingCriteria, _okurl, _nokurl, properties);
  }

  public PSCResult create_disposition(String _mid, String _mtid, String _amount, String _currency, String _businessType, String _reportingCriteria, String _okurl, String _nokurl, String _config) {
    // Unlike the class path overload, nothing here catches an exception from loading the file.
    Properties properties = fileToProperties(_config);
    return create_disposition(_mid, _mtid, _amount, _currency, _businessType, _reportingCriteria, _okurl, _nokurl, properties);
  }

  public PSCResult create_disposition(String _mid, String _mtid, String _amount, String _currency, String _businessType, String _reportingCriteria, String _okurl, String _nokurl, Properties _properties) {
    if (_properties != null) {
      // Runs on every call, before the query is built.
      initFromProperties(_properties);
      // Holds only the query part, starting with "?", for example
      // "?mid=m1&mtid=t1&amount=1.00&currency=EUR&okurl=...&nokurl=...".
      String pscurl = new String();
      pscurl = pscurl + "?mid=";
      pscurl = pscurl + urlEncode(_mid);
      pscurl = pscurl + "&mtid=";
      pscurl = pscurl + urlEncode(_mtid);
      pscurl = pscurl + "&amount=";
      pscurl = pscurl + urlEncode(_amount);
      pscurl = pscurl + "&currency=";
      pscurl = pscurl + urlEncode(_currency);
      pscurl = pscurl + "&okurl=";
      pscurl = pscurl + urlEncode(_okurl);
      pscurl = pscurl + "&nokurl=";
      pscurl = pscurl + urlEncode(_nokurl);
      // Business type and reporting criteria are optional, so a null or empty value leaves the key
      // out entirely. The mandatory keys above are always appended.
      if (_businessType != null && _businessType.length() > 0) {
        pscurl = pscurl + "&businesstype=";
        pscurl = pscurl + urlEncode(_businessType);
      }
      if (_reportingCriteria != null && _reportingCriteria.length() > 0) {
        pscurl = pscurl + "&reportingcriteria=";
        pscurl = pscurl + urlEncode(_reportingCriteria);
      }
      return execute(CREATE_MICRO_DISPOSITION_URL, CREATE_MICRO_DISPOSITION_FUNC, pscurl, _properties, _mid);
    }
    return MerchantAPIErrors.setErrorNoProperties();
  }

  public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid) {
    String propertiesfile = MerchantAPIUtil.searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
      properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
      return MerchantAPIErrors.setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return get_disposition_state(_mid, _mtid, properties);
  }

  public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid, String _config) {
    Properties properties = fileToProperties(_config);
    return get_disposition_state(_mid, _mtid, properties);
  }

  public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid, Properties _properties) {
    if (_properties != null) {
      // Same pattern as create_disposition, but only mid and mtid are sent.
      initFromProperties(_properties);
      String pscurl = new String();
      pscurl = pscurl + "?mid=";
      pscurl = pscurl + urlEncode(_mid);
      pscurl = pscurl + "&mtid=";
      pscurl = pscurl + urlEncode(_mtid);
      return execute(GET_MICRO_DISPOSITION_STATE_URL, GET_MICRO_DISPOSITION_STATE_FUNC, pscurl, _properties, _mid);
    }
    return MerchantAPIErrors.setErrorNoProperties();
  }

  public PSCResult execute_debit(String _mid, String _mtid, String _amount, String _currency, String _closeflag) {
    String propertiesfile = MerchantAPIUtil.searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
      properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
      return MerchantAPIErrors.setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return execute_debit(_mid, _mtid, _amount, _currency, _closeflag, properties);
  }

  public PSCResult execute_debit(String _mid, String _mtid, String _amount, String _currency, String _closeflag, String _config) {
    Properties properties = fileToProperties(_config);
    return execute_debit(_mid, _mtid, _amount, _currency, _closeflag, properties);
  }

  public PSCResult execute_debit(String _mid, String _mtid, String _amount, String _currency, String _closeflag, Properties _properties) {
    if (_properties != null) {
      initFromProperties(_properties);
      String pscurl = new String();
      pscurl = pscurl + "?mid=";
      pscurl = pscurl + urlEncode(_mid);
      pscurl = pscurl + "&mtid=";
      pscurl = pscurl + urlEncode(_mtid);
      pscurl = pscurl + "&amount=";
      pscurl = pscurl + urlEncode(_amount);
      pscurl = pscurl + "&currency=";
      pscurl = pscurl + urlEncode(_currency);
      // The close flag is passed through unchecked here.
      pscurl = pscurl + "&close=";
      pscurl = pscurl + urlEncode(_closeflag);
      // Each debit built here always sends sequence number 1.
      pscurl = pscurl + "&sequencenumber=";
      pscurl = pscurl + "1";
      return execute(EXECUTE_MICRODEBIT_URL, EXECUTE_MICRODEBIT_FUNC, pscurl, _properties, _mid);
    }
    return MerchantAPIErrors.setErrorNoProperties();
  }

}
