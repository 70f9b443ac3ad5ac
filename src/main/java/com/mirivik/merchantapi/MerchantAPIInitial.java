package com.mirivik.merchantapi;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class MerchantAPIInitial extends MerchantAPIConstants {
  /**
   * Name of the function used for log output. <br>
   */
  static protected String ivName = "JSSE API Initial";

  /**
   * Level of logging. <br>
   */
  static protected int ivLogLevel = LOGONE;

  /**
   * Filename of log-file. Defined configuration file. If <code>null</code> then logging output is going
   * to stdout. <br>
   */
  static protected String ivLogFilename = null;

  /**
   * File-descriptor of log-file. Used to write log-output in file instead of using stdout. <br>
   */
  static protected PrintWriter ivLogFile = null;

  /**
   * Create a new instance of this object to use it for different implementations. Every implementation can
   * print some specific log-output by this instance. Typical the log-output starts with the given name. <br>
   * 
   * @param functionName Name used for log-output
   */
  public MerchantAPIInitial(String functionName) {
    // The name is stored in a static field, so each new instance renames the log prefix for every
    // instance in the JVM.
    ivName = functionName;
  }

  /**
   * Prints role-specific log-output. Depending on configuration the log-output is written to a log-file or
   * to stdout. <br>
   * 
   * @param string Message to log
   * @param level Level of this log-message (e.g. Error, Warning or Debug)
   */
  protected void log(String string, int level) {
    // Only messages whose level is at most ivLogLevel are printed.
    if (level > ivLogLevel) {
      return;
    }
    if (ivLogFile != null) {
      ivLogFile.println(ivName + " (" + new Date() + "): " + string);
      // Flushing after each line keeps the appended file current even if the process ends without
      // closing the writer.
      ivLogFile.flush();
    } else {
      System.out.println(ivName + " (" + new Date() + "): " + string);
    }
  }

  /**
   * Extracts from system properties the logging configuration for the needed instance. If there is an error
   * due to one entry then a default value will be used. <br>
   */
  protected void readOptions() {
    // get level of logging output
    try {
      // A missing or non-numeric property throws here (null or bad number), which selects the
      // default level of 3.
      ivLogLevel = new Integer(System.getProperty("com.mirivik.merchantapi.LogLevel")).intValue();
    } catch (Exception e) {
      log("no LogLevel was set. Using standart LogLevel THREE.", LOGONE);
      ivLogLevel = LOGTHREE;
    }
    // This and the following messages go to stdout, because the log file is opened only after
    // them.
    log("LogLevel = " + ivLogLevel, LOGONE);
    // get name of a log-file
    ivLogFilename = System.getProperty("com.mirivik.merchantapi.LogFile");
    if (ivLogFilename == null) {
      log("no LogFile was set. Logging to Standart Out", LOGONE);
    } else {
      FileWriter fwr;
      if (ivLogFile != null) {
        ivLogFile.close();
      }
      try {
        // The true argument appends to an existing file instead of truncating it.
        fwr = new FileWriter(ivLogFilename, true);
        ivLogFile = new PrintWriter(fwr);
      } catch (IOException e) {
        ivLogFile = null;
        log("can not open log file, using standard out instead", LOGONE);
      }
    }
  }
}
