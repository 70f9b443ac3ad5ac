package com.mirivik.merchantapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class provides some locally used functions. <br>
 */
public class MerchantAPIUtil {

  /**
   * Converts all serialnumbers and their according used amounts in a String-object. <br>
   * 
   * @param serialnumberresult <code>PSCSerialNumbersResult</code>
   * @return String with all chained serialnumbers.
   */
  static String chainSerialNumbers(PSCSerialNumbersResult serialnumberresult) {
    // Output alternates serial number and used amount, separated by ";" with no trailing
    // separator, e.g. two entries give "A;1.00;B;2.00".
    String line = new String();
    for (int x = 0; x < serialnumberresult.serialnumbers; x++) {
      line = line + serialnumberresult.serialnumber[x];
      line = line + ";";
      line = line + serialnumberresult.usedamount[x];
      if (x != serialnumberresult.serialnumbers - 1) {
        line = line + ";";
      }
    }
    return line;
  }

  /**
   * checks the valitidity of a parameter made by a hashtable. <br>
   * 
   * @param name name of the parameter
   * @param value value of the parameter
   * @return true if correct, else false
   */
  protected static boolean checkParameter(String name, String value) {
    try {
      if (name == null)
        return false;
      // Only micropaymentid, reportingcriteria and businesstype may be null; with a null value
      // their length checks throw and the catch returns false.
      if ((value == null) && (!name.equals("micropaymentid")) && (!name.equals("reportingcriteria"))
          && (!name.equals("businesstype")))
        return false; // some value must be stored at every key
      if (name.length() == 0)
        return false;
      if (name.equals("mid")) {
        if (value.length() == 0)
          return false;
        return true;
      }
      if (name.equals("mtid")) {
        if (value.length() == 0)
          return false;
        if (value.length() > 30)
          return false;
        return true;
      }
      if (name.equals("amount")) {
        if (value.length() == 0)
          return false;
        // Without a "." indexOf gives -1 and substring throws, so the catch rejects the value;
        // "12.50" splits into "12" and "50".
        int index = value.indexOf(".");
        String part1 = value.substring(0, index);
        String part2 = value.substring(index + 1);
        if ((part1.length() == 0) || (part1.length() > 13))
          return false;
        if (part2.length() != 2)
          return false;
        // These Integer constructions only check that both parts are numeric; a part1 of up to 13
        // digits beyond int range also throws and is rejected.
        new Integer(part1);
        new Integer(part2);
        return true;
      }
      if (name.equals("currency")) {
        if (value.length() < 3)
          return false;
        if (value.length() > 5)
          return false;
        return true;
      }
      if (name.equals("okurl")) {
        if (value.length() == 0)
          return false;
        return true;
      }
      if (name.equals("nokurl")) {
        if (value.length() == 0)
          return false;
        return true;
      }
      if (name.equals("close")) {
        // close accepts exactly "0" or "1".
        if (!(value.equals("0")) && !(value.equals("1"))) {
          System.err.println("CLOSE: not 0 or 1: >>" + value + "<<");
          return false;
        }
        return true;
      }
      if (name.equals("businesstype")) {
        // businesstype is empty or a single character.
        if ((value.length() != 1) && (value.length() != 0))
          return false;
        return true;
      }
      if (name.equals("reportingcriteria")) {
        if (value.length() > 8)
          return false;
        return true;
      }
      if (name.equals("limitamount")) {
        if (value.length() == 0)
          return false;
        int index = value.indexOf(".");
        String part1 = value.substring(0, index);
        String part2 = value.substring(index + 1);
        if ((part1.length() == 0) || (part1.length() > 13))
          return false;
        if (part2.length() != 2)
          return false;
        new Integer(part1);
        new Integer(part2);
        return true;
      }
      if (name.equals("micropaymentid")) {
        if (value.length() > 30)
          return false;
        return true;
      }
      if (name.equals("serialnumber")) {
        if (value.length() > 16)
          return false;
        return true;
      }
      if (name.equals("sequencenumber")) {
        if (value.length() > 16)
          return false;
        return true;
      }
      // if unknown
      System.err.println("unexpected parameter: >>" + name + "<< value=>>" + value + "<<");
    } catch (Throwable t) {
    }
    return false;
  }

  /**
   * Keeps ASCII letters and digits; every other char becomes "%" plus its hex code without
   * padding, so a space gives "%20" but a newline gives "%a" and chars above 0xFF give more than
   * two digits.
   */
  public static String escapeString(String in) {
    StringBuffer sbin = new StringBuffer(in);
    int length = sbin.length();
    // Three output chars per input char is the size for two-digit escapes; longer ones just grow
    // the buffer.
    StringBuffer sbout = new StringBuffer(length * 3);
    for (int j = 0; j < length; j++) {
      char ch = sbin.charAt(j);
      if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
        sbout.append(ch);
      } else {
        sbout.append("%" + Integer.toHexString(ch));
      }
    }
    return new String(sbout);
  }

  /**
   * returns a parameter/string from a hashtable. <br>
   * 
   * @param request Hashtable with the Value for the given key
   * @param name Name of the parameter
   * @return String value of the given parameter
   */
  static String getParameter(Hashtable request, String name) {
    // A missing key, a non-String value or a failing lookup all yield "" rather than null.
    String value = null;
    try {
      value = (String) request.get(name);
    } catch (Throwable t) {
      // tue nix
    }
    if (value == null) {
      value = "";
    }
    return value;
  }

  /**
   * retransforms a String with serial numbers in a <code>PSCSerialNumbersResult</code>. <br>
   * 
   * @param line String with the chained serial numbers
   * @param serialnumberresult PSCSerialNumbersResult
   */
  static void unchainSerialNumbers(String line, PSCSerialNumbersResult serialnumberresult) {
    // A line without ";" adds no entry, even if it holds a single serial number.
    if (line.indexOf(";") != -1) {
      while (line.indexOf(";") != -1) {
        // Pairs are read as serial number then used amount; the arrays must be large enough for
        // every pair or this throws.
        serialnumberresult.serialnumber[serialnumberresult.serialnumbers] = line.substring(0,
            line.indexOf(";"));
        line = line.substring(line.indexOf(";") + 1, line.length());
        if (line.indexOf(";") != -1) {
          serialnumberresult.usedamount[serialnumberresult.serialnumbers] = line.substring(0,
              line.indexOf(";"));
          line = line.substring(line.indexOf(";") + 1, line.length());
        } else {
          // The last used amount has no trailing ";".
          serialnumberresult.usedamount[serialnumberresult.serialnumbers] = line;
        }
        serialnumberresult.serialnumbers++;
      }
    }
  }

  /**
   * cuts a String after the <code>pos</code>th token. <br>
   * 
   * @param line String to be cutted
   * @param pos Position of the token after which the String should nbe cutted
   * @return cutted String
   */
  static String getTabString(String line, int pos) {
    // Tokens are tab-separated and pos counts from 1; for "a\tb\tc" and pos 2 the result is "b".
    // pos below 1 or past the last token returns null.
    int cur_pos = 0;
    int old_pos;
    int char_pos = 0;
    while (cur_pos < pos && char_pos <= line.length()) {
      old_pos = char_pos;
      char_pos = line.indexOf('\t', old_pos);
      if (char_pos == -1) {
        char_pos = line.length();
      }
      cur_pos++;
      if (cur_pos == pos) {
        return line.substring(old_pos, char_pos);
      }
      char_pos++;
    }
    return null;
  }

  /**
   * This unescapes a URL/string. Every charater like "%44" gets returned to its original value. Also the "+"
   * is the escape sequence for a white space and retransformed. <br>
   * 
   * @param s URL to unescape
   * @return original string
   */
  static String unescape(String s) {
    try {
      // Works on bytes of the platform charset and decodes the result as UTF-8, so multi-byte
      // sequences like "%C3%A4" come back as one char.
      byte[] in = s.getBytes();
      byte[] out = new byte[in.length];
      int outlen = 0;
      for (int i = 0; i < in.length; i++) {
        if (in[i] == '%') {
          // A "%" within the last two bytes reads past the array and throws; a non-hex digit is
          // used unconverted.
          byte b1 = in[i + 1];
          if (b1 >= '0' && b1 <= '9')
            b1 -= '0';
          else if (b1 >= 'A' && b1 <= 'F')
            b1 = (byte) (b1 + 10 - 'A');
          else if (b1 >= 'a' && b1 <= 'f')
            b1 = (byte) (b1 + 10 - 'a');
          byte b2 = in[i + 2];
          if (b2 >= '0' && b2 <= '9')
            b2 -= '0';
          else if (b2 >= 'A' && b2 <= 'F')
            b2 = (byte) (b2 + 10 - 'A');
          else if (b2 >= 'a' && b2 <= 'f')
            b2 = (byte) (b2 + 10 - 'a');
          out[outlen] = (byte) (16 * b1 + b2);
          i += 2;
          outlen++;
        } else if (in[i] == '+') {
          out[outlen] = ' ';
          outlen++;
        } else {
          out[outlen] = in[i];
          outlen++;
        }
      }
      // The output is shorter than the input whenever escapes were found, so it is copied to an
      // array of the exact length.
      byte[] out2 = new byte[outlen];
      for (int i = 0; i < outlen; i++) {
        out2[i] = out[i];
      }
      return new String(out2, "UTF8");
    } catch (UnsupportedEncodingException e) {
      return "(error)";
    }
  }

  /**
   * retrieves a value for a specific property. <br>
   * 
   * @param _property Name of the property
   * @param _configfile Path of the property file
   * @return String value of the given property. <code>null</code>, if an error accures
   */
  static public String getProperty(String _property, String _configfile) {
    try {
      Properties properties = new Properties();
      // Any failure, including a missing file or a null path, returns null.
      FileInputStream fis = new FileInputStream(_configfile);
      try {
        properties.load(fis);
      } finally {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
      return properties.getProperty(_property, null);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * searches a file in the directories of the Java CLASS Path. <br>
   * 
   * @param fileName Name of the file to be found
   * @return absolute path of the file to find, or <code>null</code> if it is not found
   */
  static public String searchAlongClassPath(String fileName) {
    // Only directory entries are searched; jar files on the class path are skipped, and the first
    // match wins.
    String classPath = System.getProperty("java.class.path");
    String separator = System.getProperties().getProperty("path.separator");
    String fileSeparator = System.getProperties().getProperty("file.separator");
    StringTokenizer st = new StringTokenizer(classPath, separator);
    while (st.hasMoreTokens()) {
      String currentPath = st.nextToken();
      File directory = new File(currentPath);
      if (directory.isDirectory()) {
        String fileFullPath = currentPath + fileSeparator + fileName;
        File file = new File(fileFullPath);
        if (file.exists()) {
          return file.getAbsolutePath();
        }
      }
    }
    return null;
  }

  /**
   * reads the result lines from a <code>BufferedReader</code> into a result object and closes the reader.
   * <br>
   * 
   * @param rd BufferedReader with which the interpretation will be done with
   * @return PSCSerialNumbersResult object
   */
  static PSCSerialNumbersResult pscResultFromBufferedReader(BufferedReader rd) {
    // Expects result, error code, error message, amount, currency and state lines, then one line
    // of chained serial numbers; a read failure leaves the later fields at their defaults.
    PSCSerialNumbersResult result = new PSCSerialNumbersResult();
    try {
      result.resultcode = rd.readLine();
      result.errorcode = rd.readLine();
      result.errormessage = rd.readLine();
      result.amount = rd.readLine();
      result.currency = rd.readLine();
      result.state = rd.readLine();
      String tmpline = rd.readLine();
      if (tmpline != null) {
        unchainSerialNumbers(tmpline, result);
      }
    } catch (Exception e) {
    } finally {
      try {
        rd.close();
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * This method removes all empty spaces at the end of the string s <br>
   * 
   * @param s Reference to <code>String</code>-Object whose spaces to be removed
   * @return New <code>String</code>-Object that doesnt end with spaces anymore
   */
  static public String removeSpaces(String s) {
    // Only trailing spaces are removed; tabs and leading spaces stay.
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s);

    while (sb.toString().endsWith(" ")) {
      sb.deleteCharAt(sb.toString().length() - 1);
    }
    return sb.toString();
  }

}
