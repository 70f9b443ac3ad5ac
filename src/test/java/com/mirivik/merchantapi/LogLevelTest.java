/*
 * Checks that the LogLevel system property decides which lines reach the LogFile. At level 1 only
 * the port warning is written; at level 2 the outgoing request is written as well. Each call uses
 * a fresh temporary file and a configuration that fails before any connection is made.
 */
package com.mirivik.merchantapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class LogLevelTest {

  @After
  public void clearLogSettings() {
    // System properties are shared by the whole JVM, so they are cleared after each test to stop
    // the logging settings from reaching other tests.
    System.clearProperty("com.mirivik.merchantapi.LogLevel");
    System.clearProperty("com.mirivik.merchantapi.LogFile");
  }

  private static String logOfOneCall(String level) throws Exception {
    File logFile = File.createTempFile("merchantapi", ".log");
    logFile.deleteOnExit();
    System.setProperty("com.mirivik.merchantapi.LogLevel", level);
    System.setProperty("com.mirivik.merchantapi.LogFile", logFile.getPath());
    Properties properties = new Properties();
    properties.setProperty("directlink", "true");
    // no port (a level-one warning), no keyrings: the request is logged, then refused with 9003
    assertEquals("9003", new MerchantAPIEnhanced().get_disposition_state("1000", "log", properties).errorcode);
    // The file holds only this call's output, since it was created empty for this call.
    return new String(Files.readAllBytes(logFile.toPath()));
  }

  @Test
  public void logWritesOnlyLevelsUpToLogLevel() throws Exception {
    String one = logOfOneCall("1");
    assertTrue(one, one.contains("WARNING: using default value [9335] for port property."));
    assertFalse(one, one.contains("sending ("));

    String two = logOfOneCall("2");
    assertTrue(two, two.contains("WARNING: using default value [9335] for port property."));
    assertTrue(two, two.contains("sending (?mid=1000&mtid=log)"));
  }
}
