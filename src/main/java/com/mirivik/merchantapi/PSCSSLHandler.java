package com.mirivik.merchantapi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * This Class provides the Interface to the Server. Emphasis in this class is SSL-handling. <br>
 */
public class PSCSSLHandler extends MerchantAPIConstants {

  /**
   * Makes a connection to a URL with SSL. After this is done the request is made. After getting the result,
   * the returned String is resolved to an easy handlable <code>PSCSerialNumbersResult</code>. <br>
   * 
   * @param _pscurl
   * @param mrtcert
   * @param mrtpwd
   * @param mrtkeytyp
   * @param trustcert
   * @param trustpwd
   * @param trustkeytyp
   * @return <code>PSCSerialNumbersResult</code> with all data concerning the result.
   */
  public PSCSerialNumbersResult doSSLRequest(String _pscurl, String mrtcert, String mrtpwd, String mrtkeytyp,
      String trustcert, String trustpwd, String trustkeytyp) {
    // Every missing setting is reported before any file is opened.
    PSCSerialNumbersResult result = new PSCSerialNumbersResult();
    // preconditions
    if (mrtcert == null) {
      return MerchantAPIErrors.setErrorNoProperty(KEY);
    }
    if (mrtpwd == null) {
      return MerchantAPIErrors.setErrorNoProperty(KEYPWD);
    }
    if (trustcert == null) {
      return MerchantAPIErrors.setErrorNoProperty(CAKEY);
    }
    if (trustpwd == null) {
      return MerchantAPIErrors.setErrorNoProperty(CAKEYPWD);
    }

    KeyStore ks = null, ts = null;
    PrivateKey key = null;
    String keyalias;

    try {
      // acquires merchants certificate and the corresponding private key
      ks = KeyStore.getInstance(mrtkeytyp);
      ks.load(new FileInputStream(mrtcert), mrtpwd.toCharArray());
      // The first alias in the keystore is taken as the merchant key; its password must match the
      // store password.
      keyalias = ks.aliases().nextElement();
      key = (PrivateKey) ks.getKey(keyalias, mrtpwd.toCharArray());

    } catch (Exception e) {
      e.printStackTrace();
      return MerchantAPIErrors.setSSLError(" keyringfile: " + e.toString());
    }

    // acquires the trustcerts
    try {
      ts = KeyStore.getInstance(trustkeytyp);
      ts.load(new FileInputStream(trustcert), trustpwd.toCharArray());
    } catch (Exception e) {
      return MerchantAPIErrors.setSSLError(" cakeyringfile: " + e.toString());
    }
    try {
      // preparation of key and truststore
      TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tm.init(ts);
      // initialize context with SSL
      SSLContext ctx = SSLContext.getInstance("SSL");
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, mrtpwd.toCharArray());
      // set key- and truststore
      ctx.init(kmf.getKeyManagers(), tm.getTrustManagers(), null);

      URL pscurl = new URL(_pscurl);
      // This sets the verifier process-wide for every HttpsURLConnection opened afterwards, not
      // just this one.
      HttpsURLConnection.setDefaultHostnameVerifier(new PSCHostnameVerifier());
      HttpsURLConnection con = (HttpsURLConnection) pscurl.openConnection();
      con.setRequestMethod("GET");
      // The socket factory must be set before connect for the client key and trust store to be
      // used.
      con.setSSLSocketFactory(ctx.getSocketFactory());
      con.connect();
      BufferedReader breader = new BufferedReader(new InputStreamReader(con.getInputStream()));
      // A response with fewer than three lines leaves resultcode null, and the length check below
      // then throws into the catch.
      result.resultcode = breader.readLine();
      result.errorcode = breader.readLine();
      result.errormessage = breader.readLine();
      // Amount, currency, state and serial numbers are read only when the result code has one
      // character.
      if (result.resultcode.length() == 1) {
        result.amount = breader.readLine();
        if (result.amount == null)
          result.amount = "";
        result.currency = breader.readLine();
        if (result.currency == null)
          result.currency = "";
        result.state = breader.readLine();
        if (result.state == null)
          result.state = "";
        String tmpline = breader.readLine();
        if (tmpline != null) {
          MerchantAPIUtil.unchainSerialNumbers(tmpline, result);
        }
      }
      // The reader is closed only on success.
      breader.close();
    } catch (Exception e) {
      return MerchantAPIErrors.setSSLError(": " + e.toString());
    }
    return result;
  }
}
