// Stand-in for the API Proxy, which can't be had here: a plain HTTP server on localhost that forwards each request over the direct TLS link.
package com.mirivik.merchantapi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves /pscmerchant/&lt;servlet&gt; at the hostname and port of stubs/proxy.properties and makes each
 * servlet's call with stubs/merchant.properties, that is straight to the payment server.
 */
public class ApiProxyStandIn {

  static final String CONFIG = "stubs/proxy.properties";
  private static final String CONTEXT = "/pscmerchant/";

  private static HttpServer running;

  /**
   * Starts the stand-in once per JVM.
   */
  public static synchronized void start() throws IOException {
    if (running == null) {
      running = HttpServer.create(new InetSocketAddress(MerchantAPIUtil.getProperty("hostname", CONFIG),
          Integer.parseInt(MerchantAPIUtil.getProperty("port", CONFIG))), 0);
      running.createContext(CONTEXT, exchange -> PaymentServerStandIn.answer(exchange, forward(exchange.getRequestURI())));
      running.start();
    }
  }

  private static PSCSerialNumbersResult forward(URI request) {
    String servlet = request.getPath().substring(CONTEXT.length());
    if (request.getRawQuery() == null) {
      return MerchantAPIErrors.setErrorInvalidProxyRequest();
    }
    Hashtable<String, String> query = PaymentServerStandIn.parameters(request.getRawQuery());
    for (String name : query.keySet()) {
      if (!MerchantAPIUtil.checkParameter(name, query.get(name))) {
        return MerchantAPIErrors.setErrorBadParameter();
      }
    }
    String mid = MerchantAPIUtil.getParameter(query, "mid");
    String mtid = MerchantAPIUtil.getParameter(query, "mtid");
    String amount = MerchantAPIUtil.getParameter(query, "amount");
    String currency = MerchantAPIUtil.getParameter(query, "currency");
    String okurl = MerchantAPIUtil.getParameter(query, "okurl");
    String nokurl = MerchantAPIUtil.getParameter(query, "nokurl");
    String businesstype = MerchantAPIUtil.getParameter(query, "businesstype");
    String reportingcriteria = MerchantAPIUtil.getParameter(query, "reportingcriteria");
    String close = MerchantAPIUtil.getParameter(query, "close");
    String config = PaymentServerStandIn.CONFIG;
    PSCResult result;
    switch (servlet) {
      case MerchantAPIConstants.CREATE_DISPOSITION_FUNC:
        result = new MerchantAPIEnhanced().create_disposition(mid, mtid, amount, currency, businesstype,
            reportingcriteria, okurl, nokurl, config);
        break;
      case MerchantAPIConstants.GET_DISPOSITION_STATE_FUNC:
        result = new MerchantAPIEnhanced().get_disposition_state(mid, mtid, config);
        break;
      case MerchantAPIConstants.MODIFY_DISPOSITION_VALUE_FUNC:
        result = new MerchantAPIEnhanced().modify_disposition_value(mid, mtid, amount, currency, config);
        break;
      case MerchantAPIConstants.EXECUTE_DEBIT_FUNC:
        result = new MerchantAPIEnhanced().execute_debit(mid, mtid, amount, currency, close, config);
        break;
      case MerchantAPIConstants.GET_SERIAL_NUMBERS_FUNC:
        result = new MerchantAPIEnhanced().get_serial_numbers(mid, mtid, config);
        break;
      case MerchantAPIConstants.INITIALIZE_MERCHANT_TESTDATA_FUNC:
        result = new MerchantAPIEnhanced().initialize_merchant_test_data(mid, config);
        break;
      case MerchantAPIConstants.CREATE_MICRO_DISPOSITION_FUNC:
        result = new MerchantAPIMicroPayment().create_disposition(mid, mtid, amount, currency, businesstype,
            reportingcriteria, okurl, nokurl, config);
        break;
      case MerchantAPIConstants.EXECUTE_MICRODEBIT_FUNC:
        result = new MerchantAPIMicroPayment().execute_debit(mid, mtid, amount, currency, close, config);
        break;
      default:
        return MerchantAPIErrors.setErrorInvalidFunction(servlet);
    }
    // every call ends in MerchantAPIBase.execute, which returns a PSCSerialNumbersResult
    return (PSCSerialNumbersResult) result;
  }
}
