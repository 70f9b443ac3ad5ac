/*
 * Runs each merchant job in direct-link mode against PaymentServerStandIn, which needs the
 * merchant's client certificate and holds dispositions in memory by mid and mtid. The helpers
 * create a disposition and check a state result. No job pays a disposition, so tests that debit or
 * read serial numbers call markPaid first. The server is shared, so each test works on its own
 * mtid or mid. The last test checks PSCHostnameVerifier on a real handshake.
 */
package com.mirivik.merchantapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job straight to the payment server stand-in over TLS with the merchant's client certificate.
 */
public class DirectLinkTest {

  private static final String CONFIG = PaymentServerStandIn.CONFIG;
  private static PaymentServerStandIn server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = PaymentServerStandIn.start();
  }

  /**
   * Reads the same configuration file into Properties, so the overloads that take Properties are
   * run too.
   */
  private static Properties properties() {
    return new MerchantAPIEnhanced().fileToProperties(CONFIG);
  }

  private static PSCSerialNumbersResult create(String mid, String mtid, String amount) {
    PSCSerialNumbersResult created = (PSCSerialNumbersResult) new MerchantAPIEnhanced().create_disposition(mid, mtid,
        amount, "EUR", "", "", "https://shop/ok", "https://shop/nok", CONFIG);
    // The errormessage serves as the failure message, so a failed create shows why it failed.
    assertEquals(created.errormessage, "0", created.resultcode);
    return created;
  }

  private static void assertState(String amount, String state, PSCDispositionStateResult result) {
    assertEquals(result.errormessage, "0", result.resultcode);
    assertEquals(amount, result.amount);
    assertEquals("EUR", result.currency);
    assertEquals(state, result.state);
  }

  @Test
  public void createDispositionKeepsTheFirstOfSameMidAndMtid() {
    // Overloads without a configuration argument use merchant.properties from the class path.
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    PSCResult first = api.create_disposition("1000", "create", "10.00", "EUR", "T", "crit", "https://shop/ok",
        "https://shop/nok");
    assertState("10.00", "CREATED", (PSCSerialNumbersResult) first);
    // The second create asks for 99.00 with a blank businesstype and reportingcriteria. The result
    // still shows 10.00, because the server keeps the first disposition of a mid and mtid.
    PSCResult again = api.create_disposition("1000", "create", "99.00", "EUR", "", "", "https://shop/ok",
        "https://shop/nok");
    assertState("10.00", "CREATED", (PSCSerialNumbersResult) again);
  }

  @Test
  public void getDispositionState() {
    create("1000", "state", "5.00");
    assertState("5.00", "CREATED", new MerchantAPIEnhanced().get_disposition_state("1000", "state", CONFIG));
    // An mtid that was never created gives resultcode 1 and errorcode 2001.
    PSCDispositionStateResult unknown = new MerchantAPIEnhanced().get_disposition_state("1000", "never", CONFIG);
    assertEquals("1", unknown.resultcode);
    assertEquals("2001", unknown.errorcode);
  }

  @Test
  public void modifyDispositionValue() {
    create("1000", "modify", "10.00");
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    assertEquals("0", api.modify_disposition_value("1000", "modify", "12.50", "EUR", properties()).resultcode);
    assertState("12.50", "CREATED", api.get_disposition_state("1000", "modify", properties()));
  }

  @Test
  public void executeDebitOnlyOncePaid() {
    create("1000", "debit", "10.00");
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    // The debit is refused with 2002 while the disposition is still CREATED.
    PSCResult refused = api.execute_debit("1000", "debit", "10.00", "EUR", "1");
    assertEquals("2002", refused.errorcode);
    server.markPaid("1000", "debit", "SN-1;10.00");
    PSCResult debited = api.execute_debit("1000", "debit", "10.00", "EUR", "1");
    // Debiting all 10.00 of 10.00 leaves 0.00, and close "1" sets the state to CLOSED.
    assertState("0.00", "CLOSED", (PSCSerialNumbersResult) debited);
  }

  @Test
  public void getSerialNumbers() {
    create("1000", "serials", "10.00");
    // Two serial numbers with used amounts 4.00 and 6.00, in the form chainSerialNumbers writes.
    server.markPaid("1000", "serials", "SN-1;4.00;SN-2;6.00");
    PSCSerialNumbersResult result = new MerchantAPIBase("JSSE API Initial").get_serial_numbers("1000", "serials");
    assertState("10.00", "PAID", result);
    assertEquals(2, result.serialnumbers);
    assertEquals("SN-1", result.serialnumber[0]);
    assertEquals("6.00", result.usedamount[1]);
  }

  @Test
  public void initializeMerchantTestDataClearsThatMid() {
    // Two mids share one mtid, so clearing one mid can be told apart from clearing both.
    create("3000", "init", "1.00");
    create("3001", "init", "1.00");
    MerchantAPIBase api = new MerchantAPIBase("JSSE API Initial");
    assertEquals("0", api.initialize_merchant_test_data("3000", CONFIG).resultcode);
    MerchantAPIEnhanced query = new MerchantAPIEnhanced();
    // Dispositions of mid 3000 are gone (2001), while those of 3001 remain.
    assertEquals("2001", query.get_disposition_state("3000", "init", CONFIG).errorcode);
    assertEquals("0", query.get_disposition_state("3001", "init", CONFIG).resultcode);
  }

  @Test
  public void microPaymentJobs() {
    MerchantAPIMicroPayment api = new MerchantAPIMicroPayment();
    PSCResult created = api.create_disposition("1000", "micro", "2.00", "EUR", "", "", "https://shop/ok",
        "https://shop/nok", CONFIG);
    assertEquals("0", created.resultcode);
    assertState("2.00", "CREATED", api.get_disposition_state("1000", "micro", properties()));
    // The debit is refused with 2002 before payment, and close "0" is still accepted as a value.
    assertEquals("2002", api.execute_debit("1000", "micro", "0.50", "EUR", "0").errorcode);
    server.markPaid("1000", "micro", "SN-9;2.00");
    // Debiting 0.50 from 2.00 leaves 1.50, and close "0" leaves the state at PAID.
    assertState("1.50", "PAID", (PSCSerialNumbersResult) api.execute_debit("1000", "micro", "0.50", "EUR", "0",
        properties()));
  }

  @Test
  public void hostnameVerifierOnARealHandshake() throws Exception {
    // The port comes from the create_disposition URL, because the server listens on the host and
    // port of its configured URLs.
    int port = new URL(MerchantAPIUtil.getProperty(MerchantAPIConstants.CREATE_DISPOSITION_URL, CONFIG)).getPort();
    try (SSLSocket socket = (SSLSocket) PaymentServerStandIn
        .sslContext("stubs/merchant.p12", "merchantpw", "stubs/ca.jks", "capassword").getSocketFactory()
        .createSocket("localhost", port)) {
      // getSession completes the TLS handshake, so the server's certificate chain is available
      // afterwards.
      SSLSession session = socket.getSession();
      assertEquals("localhost", PSCHostnameVerifier.getServername((X509Certificate) session.getPeerCertificates()[0]));
      X509Certificate merchant = (X509Certificate) KeyStore
          .getInstance(new File("stubs/merchant.p12"), "merchantpw".toCharArray()).getCertificate("merchant");
      // getServername also reads a client certificate, here the merchant's own certificate from
      // its keyring.
      assertEquals("Merchant 1000", PSCHostnameVerifier.getServername(merchant));
      PSCHostnameVerifier verifier = new PSCHostnameVerifier();
      // The verifier accepts the host name found in the server certificate and refuses any other.
      assertTrue(verifier.verify("localhost", session));
      assertFalse(verifier.verify("payment.test", session));
    }
  }
}
