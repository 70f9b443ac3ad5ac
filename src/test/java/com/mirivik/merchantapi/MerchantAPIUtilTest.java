/*
 * Checks MerchantAPIUtil on its own: the parameter rules for each name, the serial-number line
 * format, the string helpers and the lookups in properties files and along the class path.
 */
package com.mirivik.merchantapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;

public class MerchantAPIUtilTest {

  /**
   * Thirty characters, the longest mtid and micropaymentid allowed.
   */
  private static final String THIRTY = "123456789012345678901234567890";

  private static void check(boolean expected, String name, String value) {
    assertEquals(name + "=" + value, expected, MerchantAPIUtil.checkParameter(name, value));
  }

  @Test
  public void checkParameterRulesPerName() {
    // A null or unknown name is refused whatever the value.
    check(false, null, "1");
    check(false, "unknown", "1");
    check(false, "mid", null);
    check(true, "mid", "1000");
    check(false, "mid", "");
    check(true, "mtid", THIRTY);
    check(false, "mtid", THIRTY + "1");
    check(false, "mtid", "");
    // An amount needs at least one digit, a point and exactly two decimals. Fourteen digits before
    // the point are too many.
    check(true, "amount", "12.50");
    check(false, "amount", "12");
    check(false, "amount", "12.5");
    check(false, "amount", ".50");
    check(false, "amount", "1a.00");
    check(false, "amount", "12345678901234.00");
    check(true, "limitamount", "0.99");
    check(false, "limitamount", "1");
    check(true, "currency", "EUR");
    check(false, "currency", "EU");
    check(false, "currency", "EURUSD");
    check(true, "okurl", "http://shop/ok");
    check(false, "okurl", "");
    check(false, "nokurl", "");
    check(true, "close", "0");
    check(true, "close", "1");
    check(false, "close", "2");
    // businesstype may be empty or one character long, but not null.
    check(true, "businesstype", "");
    check(true, "businesstype", "T");
    check(false, "businesstype", "TT");
    check(false, "businesstype", null);
    check(true, "reportingcriteria", "12345678");
    check(false, "reportingcriteria", "123456789");
    check(true, "micropaymentid", THIRTY);
    check(false, "micropaymentid", THIRTY + "1");
    // serialnumber allows up to 16 characters, and sequencenumber is also refused at 17.
    check(true, "serialnumber", "1234567890123456");
    check(false, "serialnumber", "12345678901234567");
    check(false, "sequencenumber", "12345678901234567");
  }

  @Test
  public void unchainReadsWhatChainWrites() {
    PSCSerialNumbersResult written = new PSCSerialNumbersResult();
    written.serialnumbers = 2;
    written.serialnumber[0] = "SN-1";
    written.usedamount[0] = "4.00";
    written.serialnumber[1] = "SN-2";
    written.usedamount[1] = "6.00";
    String line = MerchantAPIUtil.chainSerialNumbers(written);
    // Each pair is a serial number followed by its used amount, and everything is joined by
    // semicolons.
    assertEquals("SN-1;4.00;SN-2;6.00", line);

    PSCSerialNumbersResult read = new PSCSerialNumbersResult();
    MerchantAPIUtil.unchainSerialNumbers(line, read);
    assertEquals(2, read.serialnumbers);
    assertEquals("SN-2", read.serialnumber[1]);
    assertEquals("6.00", read.usedamount[1]);

    read = new PSCSerialNumbersResult();
    // A serial number with no amount after it does not count as an entry.
    MerchantAPIUtil.unchainSerialNumbers("SN-1", read);
    assertEquals(0, read.serialnumbers);
  }

  @Test
  public void stringRules() {
    // A plus sign becomes a space, and %XX bytes are decoded as UTF-8 with hex digits in either
    // case: %C3%A4 gives ä and %2f gives a slash.
    assertEquals("a b&c\u00e4/", MerchantAPIUtil.unescape("a+b%26c%C3%A4%2f"));
    // Fields are counted from 1, and 0 or a number past the last field gives null.
    assertEquals("a", MerchantAPIUtil.getTabString("a\tb\tc", 1));
    assertEquals("b", MerchantAPIUtil.getTabString("a\tb\tc", 2));
    assertEquals("c", MerchantAPIUtil.getTabString("a\tb\tc", 3));
    assertNull(MerchantAPIUtil.getTabString("a\tb\tc", 0));
    assertNull(MerchantAPIUtil.getTabString("a\tb\tc", 4));
    // Only trailing spaces are removed; the leading space and the tab stay.
    assertEquals(" a\t", MerchantAPIUtil.removeSpaces(" a\t  "));
    assertNull(MerchantAPIUtil.removeSpaces(null));

    Hashtable<String, Object> request = new Hashtable<>();
    request.put("mid", "1000");
    request.put("amount", Integer.valueOf(1));
    assertEquals("1000", MerchantAPIUtil.getParameter(request, "mid"));
    // A value that is not a String and a name that is absent both give an empty string.
    assertEquals("", MerchantAPIUtil.getParameter(request, "amount"));
    assertEquals("", MerchantAPIUtil.getParameter(request, "mtid"));
  }

  @Test
  public void filesAndClassPath() {
    // The file holds keyringpw but no hostname. A missing file or a null path gives null rather
    // than an exception.
    assertEquals("merchantpw", MerchantAPIUtil.getProperty("keyringpw", "stubs/merchant.properties"));
    assertNull(MerchantAPIUtil.getProperty("hostname", "stubs/merchant.properties"));
    assertNull(MerchantAPIUtil.getProperty("keyringpw", "stubs/missing.properties"));
    assertNull(MerchantAPIUtil.getProperty("keyringpw", null));

    // The stubs folder is on the test class path, and the match comes back as an absolute path.
    assertEquals(new File("stubs/merchant.properties").getAbsolutePath(),
        MerchantAPIUtil.searchAlongClassPath("merchant.properties"));
    assertNull(MerchantAPIUtil.searchAlongClassPath("missing.properties"));
  }
}
