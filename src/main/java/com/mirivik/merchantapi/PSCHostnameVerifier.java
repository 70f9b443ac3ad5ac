package com.mirivik.merchantapi;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import sun.security.x509.X500Name;

/**
 * HostnameVerifier, every request in PSCSSLHandler sets it as the default verifier. This verifier is a very
 * simple one, only able to check the servername against the first DNS SubjectAlternativeName or the
 * "common name" ("CN"). <br>
 */
public class PSCHostnameVerifier implements HostnameVerifier {

  public PSCHostnameVerifier() {
  }

  /**
   * Returns the servername, that is stored in the certificate. Checks if a servername is stored in a
   * SubjectAlternativName, if not the common name will be used as servername. <br>
   * 
   * @param x509certificate Certificate.
   * @return servername, which is within the certificate.
   */
  public static String getServername(X509Certificate x509certificate) {
    try {
      // Each entry is a list of a type number and a value.
      Collection collection = x509certificate.getSubjectAlternativeNames();
      if (collection != null) {
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
          List list = (List) iterator.next();
          // type 2 is a dNSName entry
          if (((Integer) list.get(0)).intValue() == 2) {
            return (String) list.get(1);
          }
        }
      }
      Principal principal = x509certificate.getSubjectDN();
      // X500Name is a JDK-internal class, so this line depends on the running JVM providing it.
      X500Name x500name = new X500Name(principal.getName());
      // When the certificate has a DNS name, the common name is never checked.
      return x500name.getCommonName();
    } catch (CertificateParsingException certificateparsingexception) {
      return null;
    } catch (IOException ioexception) {
      return null;

    }
  }

  /**
   * Controls if a individual property of a certificate is correct, defined by the underlying Class (here it
   * is only the domain-name, is be used). <br>
   * 
   * @param hostname current domain as string
   * @param session SSLSession of a http-over-ssl connection
   * @return succes or not
   */
  public boolean verify(String hostname, SSLSession session) {
    // Only the first peer certificate is checked, and the host name must match exactly, so
    // wildcard names do not match.
    try {
      Certificate[] certificates = session.getPeerCertificates();
      if (certificates == null || certificates.length == 0) {
        return false;
      }
      if (!(certificates[0] instanceof X509Certificate)) {
        return false;
      }
      X509Certificate x509certificate = (X509Certificate) certificates[0];

      // A null server name never equals the host, so such certificates fail.
      if (hostname.equals(getServername(x509certificate)))
        return true;
    }

    catch (Exception e) {
      // Errors, including sessions without peer certificates, count as a failed check.
      return false;
    }
    return false;
  }

}
