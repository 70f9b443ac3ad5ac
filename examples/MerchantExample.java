/*
 * Runs one disposition through the merchant jobs in the order a shop uses them: create it, read
 * its state, change its amount, debit it and read its serial numbers. It then reads the state once
 * more through the proxy configuration, and print shows each result.
 */
import com.mirivik.merchantapi.MerchantAPIEnhanced;
import com.mirivik.merchantapi.PSCDispositionStateResult;
import com.mirivik.merchantapi.PSCResult;
import com.mirivik.merchantapi.PSCSerialNumbersResult;

/**
 * Uses the library as a merchant would, with merchant.properties found on the class path.
 * Run from the project root, with the stand-ins running (see README.md).
 */
public class MerchantExample {

  public static void main(String[] args) {
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    String mid = "1000";
    // A fresh mtid from the clock gives each run its own disposition, because a second create with
    // the same mid and mtid keeps the first one's amount.
    String mtid = "example-" + System.currentTimeMillis();
    print("create_disposition", api.create_disposition(mid, mtid, "10.00", "EUR", "", "",
        "https://shop.example/ok", "https://shop.example/nok"));
    print("get_disposition_state", api.get_disposition_state(mid, mtid));
    print("modify_disposition_value", api.modify_disposition_value(mid, mtid, "12.50", "EUR"));
    // Against PaymentServerStandIn this debit is refused with errorcode 2002, since nothing here
    // marks the disposition paid.
    print("execute_debit", api.execute_debit(mid, mtid, "12.50", "EUR", "1"));
    print("get_serial_numbers", api.get_serial_numbers(mid, mtid));
    print("get_disposition_state through the API Proxy", api.get_disposition_state(mid, mtid, "stubs/proxy.properties"));
  }

  private static void print(String call, PSCResult result) {
    System.out.println(call + ": resultcode=" + result.resultcode + " errorcode=" + result.errorcode
        + " errormessage=" + result.errormessage);
    if (result instanceof PSCDispositionStateResult) {
      PSCDispositionStateResult state = (PSCDispositionStateResult) result;
      System.out.println("  amount=" + state.amount + " currency=" + state.currency + " state=" + state.state);
    }
    if (result instanceof PSCSerialNumbersResult) {
      PSCSerialNumbersResult serials = (PSCSerialNumbersResult) result;
      // Loops to serialnumbers, the count of filled entries, not to the array length.
      for (int i = 0; i < serials.serialnumbers; i++) {
        System.out.println("  serialnumber=" + serials.serialnumber[i] + " usedamount=" + serials.usedamount[i]);
      }
    }
  }
}
