/*
 * Checks how configuration values are read and which errorcode each configuration fault gives,
 * without any server. Every direct-link case fails before connecting, and the proxy case points at
 * a port where nothing listens. Helpers build Properties from key and value pairs and run
 * get_disposition_state with them.
 */
package com.mirivik.merchantapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The configuration rules and error results that every call rests on.
 */
public class MerchantAPIConfigurationTest {

  /**
   * Keys and values alternate for the four keyring settings, so the even indexes hold the keys.
   */
  private static final String[] KEYRINGS = { "keyringfile", "stubs/merchant.p12", "keyringpw", "merchantpw",
      "cakeyringfile", "stubs/ca.jks", "cakeyringpw", "capassword" };

  private static Properties properties(String... keysAndValues) {
    Properties properties = new Properties();
    // Reads the arguments in pairs, so an odd count of arguments throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    return properties;
  }

  private static PSCDispositionStateResult state(Properties properties) {
    return new MerchantAPIEnhanced().get_disposition_state("1000", "config", properties);
  }

  @Test
  public void initFromPropertiesDefaultsAndFallbacks() {
    MerchantAPIEnhanced api = new MerchantAPIEnhanced();
    api.initFromProperties(new Properties());
    assertFalse(api.ivDirectLink);
    assertEquals("127.0.0.1", api.ivHostname);
    assertEquals(9335, api.ivPort);
    assertEquals("JKS", api.ivCAKeyType);
    assertEquals("PKCS12", api.ivKeyType);

    // "TRUE" counts as true, the bad port "93x5" falls back to 9335, and the trailing spaces of
    // "JKS  " are dropped.
    api.initFromProperties(properties("directlink", "TRUE", "hostname", "proxy.test", "port", "93x5",
        "keyringtype", "JKS  ", "cakeyringtype", "PKCS12"));
    assertTrue(api.ivDirectLink);
    assertEquals("proxy.test", api.ivHostname);
    assertEquals(9335, api.ivPort);
    assertEquals("JKS", api.ivKeyType);
    assertEquals("PKCS12", api.ivCAKeyType);

    // "yes" does not count as true, and a valid port replaces the earlier one.
    api.initFromProperties(properties("directlink", "yes", "port", "8080"));
    assertFalse(api.ivDirectLink);
    assertEquals(8080, api.ivPort);
  }

  @Test
  public void missingKeyringSettingGives9003NamingIt() {
    // Each round removes one keyring setting, and the error must name exactly that key.
    for (int missing = 0; missing < KEYRINGS.length; missing += 2) {
      Properties properties = properties(KEYRINGS);
      properties.setProperty("directlink", "true");
      properties.remove(KEYRINGS[missing]);
      PSCDispositionStateResult result = state(properties);
      assertEquals("9003", result.errorcode);
      assertEquals("Property " + KEYRINGS[missing] + " does not exist.", result.errormessage);
    }
  }

  @Test
  public void midKeyringWinsWithItsOwnPassword() {
    Properties properties = properties(KEYRINGS);
    properties.setProperty("directlink", "true");
    // A keyringfile prefixed with the mid wins over the plain one. It is not paired with the plain
    // keyringpw, so without 1000.keyringpw the call reports keyringpw as missing.
    properties.setProperty("1000.keyringfile", "stubs/keyring-of-1000.p12");
    assertEquals("Property keyringpw does not exist.", state(properties).errormessage);

    properties.setProperty("1000.keyringpw", "pw1000");
    PSCDispositionStateResult result = state(properties);
    // With its own password set, the mid's file is the one read, and the load fails with 9001
    // naming that file.
    assertEquals("9001", result.errorcode);
    assertTrue(result.errormessage, result.errormessage.contains("keyring-of-1000.p12"));
  }

  @Test
  public void unreadableKeyringGives9001() {
    Properties properties = properties(KEYRINGS);
    properties.setProperty("directlink", "true");
    // A wrong password makes the merchant keyring fail to load, and the message names the setting
    // that failed.
    properties.setProperty("keyringpw", "wrong");
    PSCDispositionStateResult result = state(properties);
    assertEquals("9001", result.errorcode);
    assertTrue(result.errormessage, result.errormessage.startsWith("SSL Error keyringfile: "));

    properties.setProperty("keyringpw", "merchantpw");
    // A properties file is not a keystore, so this time the CA keyring fails to load.
    properties.setProperty("cakeyringfile", "stubs/merchant.properties");
    result = state(properties);
    assertEquals("9001", result.errorcode);
    assertTrue(result.errormessage, result.errormessage.startsWith("SSL Error cakeyringfile: "));
  }

  @Test
  public void nullPropertiesGive9009() {
    // The cast selects the Properties overload, and a null there gives 9009 in both API classes.
    assertEquals("9009", new MerchantAPIEnhanced().create_disposition("1000", "config", "1.00", "EUR", "", "",
        "ok", "nok", (Properties) null).errorcode);
    assertEquals("9009", new MerchantAPIMicroPayment().execute_debit("1000", "config", "1.00", "EUR", "1",
        (Properties) null).errorcode);
  }

  @Test
  public void noMerchantPropertiesOnClassPathGives9011() throws Exception {
    String classPath = System.getProperty("java.class.path");
    // Setting java.class.path to an empty temporary directory means merchant.properties is found
    // nowhere. The finally block restores the old value for the tests that follow.
    System.setProperty("java.class.path", Files.createTempDirectory("no-properties").toString());
    try {
      PSCResult result = new MerchantAPIEnhanced().execute_debit("1000", "config", "1.00", "EUR", "1");
      assertEquals("9011", result.errorcode);
      assertTrue(result.errormessage.startsWith("merchant.properties could not be found in CLASSPATH"));
    } finally {
      System.setProperty("java.class.path", classPath);
    }
  }

  @Test
  public void proxyThatDoesNotListenGives9010() throws Exception {
    int port;
    // Binding port 0 yields a free port, and closing the socket leaves nothing listening on it.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    PSCResult result = state(properties("directlink", "false", "hostname", "localhost", "port", "" + port));
    // A connection failure gives resultcode 9 rather than 1, with the exception's class in the
    // message.
    assertEquals("9", result.resultcode);
    assertEquals("9010", result.errorcode);
    assertTrue(result.errormessage, result.errormessage.contains("ConnectException"));
  }
}
