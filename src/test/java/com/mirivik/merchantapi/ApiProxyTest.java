/*
 * Drives the API classes in proxy mode. Each call goes over plain HTTP to ApiProxyStandIn, which
 * checks the parameters and makes the same call straight to PaymentServerStandIn. Results come
 * back through both, so each assertion also shows that errorcodes and fields survive the extra
 * hop. All tests share one in-memory payment server, so each uses its own mtid.
 */
package com.mirivik.merchantapi;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each API class in proxy mode, through the API Proxy stand-in to the payment server stand-in.
 */
public class ApiProxyTest {

  private static final String PROXY = ApiProxyStandIn.CONFIG;
  private static PaymentServerStandIn server;

  /**
   * Both servers start once per JVM, and the proxy forwards every call to the payment server, so
   * both are needed.
   */
  @BeforeClass
  public static void startServers() throws Exception {
    server = PaymentServerStandIn.start();
    ApiProxyStandIn.start();
  }

  @Test
  public void enhancedThroughProxy() {
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    assertEquals("0", api.create_disposition("2000", "proxy", "7.00", "EUR", "", "", "https://shop/ok",
        "https://shop/nok", PROXY).resultcode);
    assertEquals("0", api.modify_disposition_value("2000", "proxy", "8.00", "EUR", PROXY).resultcode);
    PSCDispositionStateResult state = api.get_disposition_state("2000", "proxy", PROXY);
    assertEquals("8.00", state.amount);
    assertEquals("EUR", state.currency);
    assertEquals("CREATED", state.state);
  }

  @Test
  public void baseThroughProxyWithSerialNumbers() {
    new MerchantAPIEnhanced().create_disposition("2000", "proxy-serials", "9.00", "EUR", "", "", "https://shop/ok",
        "https://shop/nok", PROXY);
    // No job pays a disposition, so the test marks it paid on the server directly, with one serial
    // number and its used amount in chained form.
    server.markPaid("2000", "proxy-serials", "SN-7;9.00");
    PSCSerialNumbersResult result = new MerchantAPIBase("JSSE API Initial").get_serial_numbers("2000",
        "proxy-serials", PROXY);
    assertEquals("PAID", result.state);
    assertEquals(1, result.serialnumbers);
    assertEquals("SN-7", result.serialnumber[0]);
    assertEquals("9.00", result.usedamount[0]);
  }

  @Test
  public void microPaymentThroughProxy() {
    MerchantAPIMicroPayment api = new MerchantAPIMicroPayment();
    api.create_disposition("2000", "proxy-micro", "1.00", "EUR", "", "", "https://shop/ok", "https://shop/nok", PROXY);
    // The refusal of an unpaid disposition (2002) comes back unchanged through the proxy.
    assertEquals("2002", api.execute_debit("2000", "proxy-micro", "1.00", "EUR", "1", PROXY).errorcode);
    server.markPaid("2000", "proxy-micro", "SN-8;1.00");
    PSCSerialNumbersResult debited = (PSCSerialNumbersResult) api.execute_debit("2000", "proxy-micro", "1.00", "EUR",
        "1", PROXY);
    assertEquals("0", debited.resultcode);
    // A close value of "1" makes the server set the state to CLOSED.
    assertEquals("CLOSED", debited.state);
  }

  @Test
  public void parameterRejectedByProxyGives4003() {
    // The mtid has 31 characters, one over the 30 that checkParameter allows, so the proxy refuses
    // it before making any call, and the test expects errorcode 4003.
    PSCDispositionStateResult result = new MerchantAPIEnhanced().get_disposition_state("2000",
        "1234567890123456789012345678901", PROXY);
    assertEquals("1", result.resultcode);
    assertEquals("4003", result.errorcode);
  }
}
