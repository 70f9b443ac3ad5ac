// Stand-in for the voucher payment server, which can't be had here: an HTTPS server on localhost for the tests and local runs.
package com.mirivik.merchantapi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves the paths named by the *_URL keys of stubs/merchant.properties over TLS that requires the
 * merchant's client certificate. Dispositions are kept in memory per mid and mtid; a disposition is
 * paid only when a caller of {@link #markPaid} says so.
 */
public class PaymentServerStandIn {

  static final String CONFIG = "stubs/merchant.properties";
  static final String CREATED = "CREATED";
  static final String PAID = "PAID";
  static final String CLOSED = "CLOSED";

  private static PaymentServerStandIn running;

  private final Map<String, PSCSerialNumbersResult> dispositions = new HashMap<>();

  /**
   * Starts the payment server stand-in and the API Proxy stand-in, for local runs.
   */
  public static void main(String[] args) throws Exception {
    start();
    ApiProxyStandIn.start();
    System.out.println("stand-ins running, as configured in " + CONFIG + " and " + ApiProxyStandIn.CONFIG);
  }

  /**
   * Starts the stand-in once per JVM.
   * @return the running stand-in
   */
  public static synchronized PaymentServerStandIn start() throws Exception {
    if (running == null) {
      running = new PaymentServerStandIn();
    }
    return running;
  }

  private PaymentServerStandIn() throws Exception {
    // own key, and the merchant's keyring as the trusted client certificate
    SSLContext ssl = sslContext("stubs/server.p12", "serverpw", MerchantAPIUtil.getProperty(MerchantAPIConstants.KEY, CONFIG),
        MerchantAPIUtil.getProperty(MerchantAPIConstants.KEYPWD, CONFIG));
    Map<String, String> operations = Map.of(MerchantAPIConstants.CREATE_DISPOSITION_URL, "create",
        MerchantAPIConstants.CREATE_MICRO_DISPOSITION_URL, "create",
        MerchantAPIConstants.GET_DISPOSITION_STATE_URL, "query",
        MerchantAPIConstants.GET_MICRO_DISPOSITION_STATE_URL, "query",
        MerchantAPIConstants.GET_SERIAL_NUMBERS_URL, "query",
        MerchantAPIConstants.MODIFY_DISPOSITION_VALUE_URL, "modify",
        MerchantAPIConstants.EXECUTE_DEBIT_URL, "debit",
        MerchantAPIConstants.EXECUTE_MICRODEBIT_URL, "debit",
        MerchantAPIConstants.INITIALIZE_MERCHANT_TESTDATA_URL, "initialize");
    HttpsServer server = null;
    for (Map.Entry<String, String> operation : operations.entrySet()) {
      URL url = new URL(MerchantAPIUtil.getProperty(operation.getKey(), CONFIG));
      if (server == null) {
        server = HttpsServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
      }
      server.createContext(url.getPath(), exchange -> {
        PSCSerialNumbersResult result;
        try {
          result = handle(operation.getValue(), parameters(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
          result = error("2000", "bad request: " + e);
        }
        answer(exchange, result);
      });
    }
    server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
      @Override
      public void configure(HttpsParameters parameters) {
        parameters.setNeedClientAuth(true);
      }
    });
    server.start();
  }

  /**
   * Marks a disposition paid with the given serial numbers and used amounts.
   * @param chainedSerialNumbers serial numbers and used amounts as chainSerialNumbers writes them
   */
  public synchronized void markPaid(String mid, String mtid, String chainedSerialNumbers) {
    PSCSerialNumbersResult disposition = dispositions.get(mid + "\t" + mtid);
    disposition.state = PAID;
    MerchantAPIUtil.unchainSerialNumbers(chainedSerialNumbers, disposition);
  }

  private synchronized PSCSerialNumbersResult handle(String operation, Hashtable<String, String> query) {
    String mid = MerchantAPIUtil.getParameter(query, "mid");
    String key = mid + "\t" + MerchantAPIUtil.getParameter(query, "mtid");
    String amount = MerchantAPIUtil.getParameter(query, "amount");
    if (operation.equals("initialize")) {
      dispositions.keySet().removeIf(k -> k.startsWith(mid + "\t"));
      return new PSCSerialNumbersResult();
    }
    if (operation.equals("create") && !dispositions.containsKey(key)) {
      PSCSerialNumbersResult created = new PSCSerialNumbersResult();
      created.amount = amount;
      created.currency = MerchantAPIUtil.getParameter(query, "currency");
      created.state = CREATED;
      dispositions.put(key, created);
    }
    PSCSerialNumbersResult disposition = dispositions.get(key);
    if (disposition == null) {
      return error("2001", "unknown disposition");
    }
    if (operation.equals("modify")) {
      disposition.amount = amount;
    }
    if (operation.equals("debit")) {
      if (!disposition.state.equals(PAID)) {
        return error("2002", "disposition is " + disposition.state + ", not " + PAID);
      }
      BigDecimal rest = new BigDecimal(disposition.amount).subtract(new BigDecimal(amount));
      if (rest.signum() < 0) {
        return error("2003", "debit above the disposition amount");
      }
      disposition.amount = rest.toPlainString();
      if (MerchantAPIUtil.getParameter(query, "close").equals("1")) {
        disposition.state = CLOSED;
      }
    }
    return disposition;
  }

  private static PSCSerialNumbersResult error(String errorcode, String errormessage) {
    PSCSerialNumbersResult result = new PSCSerialNumbersResult();
    result.resultcode = "1";
    result.errorcode = errorcode;
    result.errormessage = errormessage;
    return result;
  }

  /**
   * Decodes a raw query string with MerchantAPIUtil.unescape.
   */
  static Hashtable<String, String> parameters(String rawQuery) {
    Hashtable<String, String> parameters = new Hashtable<>();
    for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        parameters.put(pair.substring(0, equals), MerchantAPIUtil.unescape(pair.substring(equals + 1)));
      }
    }
    return parameters;
  }

  /**
   * Writes the result lines that PSCSSLHandler and MerchantAPIUtil.pscResultFromBufferedReader read.
   */
  static void answer(HttpExchange exchange, PSCSerialNumbersResult result) throws IOException {
    byte[] body = (result.resultcode + "\n" + result.errorcode + "\n" + result.errormessage + "\n" + result.amount + "\n"
        + result.currency + "\n" + result.state + "\n" + MerchantAPIUtil.chainSerialNumbers(result) + "\n").getBytes("UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * TLS context with the key of one keyring that trusts the certificates of another.
   */
  static SSLContext sslContext(String keyring, String keyringpw, String trusted, String trustedpw) throws Exception {
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(KeyStore.getInstance(new File(keyring), keyringpw.toCharArray()), keyringpw.toCharArray());
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(KeyStore.getInstance(new File(trusted), trustedpw.toCharArray()));
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    return ssl;
  }
}
