package com.mirivik.merchantapi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * From this class you can access the basic functions of the paysafecard JSSE-interface.
 * This class has a constructor: MerchantAPIBase(functionName).
 */
public class MerchantAPIBase extends MerchantAPIInitial {

    /**
     * Initialize values called by contructor.
     * @param functionName - name of API.
     */
    public MerchantAPIBase(String functionName) {
        super(functionName);
    }

    /**
     * name of api.
     */
    protected static String ivName = "JSSE API Initial";

    /**
     * API Proxy hostname, only used if API Proxy is used.
     */
    protected String ivHostname = null;

    /**
     * API Proxy port, only used if API Proxy is used.
     */
    protected int ivPort = 9335;

    /**
     * type of CA keyring file, only used, if ivDirectLink.
     */
    protected String ivCAKeyType = null;

    /**
     * type of keyring file, only used, if ivDirectLink.
     */
    protected String ivKeyType = null;

    /**
     * flag, if direct connect should be used or API Proxy servlet.
     */
    protected boolean ivDirectLink = true;

    /**
     * This method requests the serial numbers for a contract.
     * <br><b>Note:</b>: This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
     *
     * @param _mid - merchant id
     * @param _mtid - merchant transaction id
     * @return an object of PSCSerialNumbersResult containing result information
     */
    public PSCSerialNumbersResult get_serial_numbers(String _mid,
                String _mtid) {
    // A missing or unreadable file does not reach the catch below. fileToProperties logs it and
    // returns an empty, non-null Properties, so the request still goes out with defaults. Error
    // 9011 comes only from an exception that escapes fileToProperties, such as the
    // NullPointerException FileInputStream throws for a null path.
    String propertiesfile = MerchantAPIUtil
                .searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
        properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
        return MerchantAPIErrors
                .setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return get_serial_numbers(_mid, _mtid, properties);
    }


    /**
     * This method requests the serial numbers for a contract.
     *
     * @param _mid - merchant id
     * @param _mtid - merchant transaction id
     * @param _config - filename of configuration file
     * @return an object of PSCSerialNumbersResult containing result information
     */
    public PSCSerialNumbersResult get_serial_numbers(String _mid,
            String _mtid, String _config) {

        // fileToProperties never returns null, so a bad filename leads to a request built from an
        // empty configuration, not to the no-properties error below.
        Properties properties = fileToProperties(_config);
        return get_serial_numbers(_mid, _mtid, properties);
    }


    /**
     * This method requests the serial numbers for a contract.
     *
     * @param _mid - merchant id
     * @param _mtid - merchant transaction id
     * @param _properties - Properties object containing configuration
     * @return an object of PSCSerialNumbersResult containing result information
     */
    public PSCSerialNumbersResult get_serial_numbers(String _mid,
            String _mtid, Properties _properties) {

         // Null can only arrive here when a caller passes a Properties object directly.
         if (_properties != null) {

            // init properties
            initFromProperties(_properties);

            // create pscurl string
            String pscurl = new String();
            // This must follow initFromProperties, because execute reads the directlink, host,
            // port and key-type fields just set on this object. The query starts with "?" because
            // execute appends it as-is. Example: mid "1000", mtid "a b" gives
            // "?mid=1000&mtid=a+b".
            pscurl += "?mid=";
            pscurl += encodeParam(_mid);
            pscurl += "&mtid=";
            pscurl += encodeParam(_mtid);

            // The URL property key comes first and the servlet name second, matching execute's
            // func_param and servlet_url. The raw mid is passed so that per-merchant keyring
            // entries can be found.
            return execute(GET_SERIAL_NUMBERS_URL, GET_SERIAL_NUMBERS_FUNC,
                    pscurl, _properties, _mid);
        } else {
            return MerchantAPIErrors.setErrorNoProperties();
        }
    }

    /**
     * This method sets the test data.
     * <br><b>Note:</b> This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
     *
     * @param _mid - merchant id
     * @return an object of PSCResult containing result information
     */
    public PSCResult initialize_merchant_test_data(String _mid) {
    // Same loading rules as get_serial_numbers: only an exception escaping fileToProperties yields
    // 9011.
    String propertiesfile = MerchantAPIUtil
                .searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
        properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
        return MerchantAPIErrors
                .setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return initialize_merchant_test_data(_mid, properties);
    }


    /**
     * This method sets the test data.
     *
     * @param _mid - merchant id
     * @param _config - filename of configuration file
     * @return an object of PSCResult containing result information
     */
    public PSCResult initialize_merchant_test_data(String _mid,
            String _config) {

        Properties properties = fileToProperties(_config);
        return initialize_merchant_test_data(_mid, properties);
    }


    /**
     * This method sets the test data.
     *
     * @param _mid - merchant id
     * @param _properties - Properties object containing configuration
     * @return an object of PSCResult containing result information
     */
    public PSCResult initialize_merchant_test_data(String _mid,
            Properties _properties) {

        if (_properties != null) {

            // init properties
            initFromProperties(_properties);

            // create pscurl string
            String pscurl = new String();
            pscurl += "?mid=";
            pscurl += encodeParam(_mid);

            return execute(INITIALIZE_MERCHANT_TESTDATA_URL,
                INITIALIZE_MERCHANT_TESTDATA_FUNC, pscurl, _properties, _mid);
        } else {
            return MerchantAPIErrors.setErrorNoProperties();
        }
    }


/**
 * URL-encode a query parameter value.
 * @param value parameter value
 * @return encoded value
 */
private static String encodeParam(String value) {
    // A null value comes back as null, and the callers' string concatenation then appends the
    // literal text "null".
    if (value == null) {
        return null;
    }
    try {
        // Every Java platform must support UTF-8, so the raw-value fallback is not expected to
        // run. Spaces become "+" and reserved characters become percent escapes: "a b&c" becomes
        // "a+b%26c".
        return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        return value;
    }
}

/**
 * Return properties object generated from file.
 * @param propertiesfilename
 * @return properties object from file
 */
protected Properties fileToProperties(String propertiesfilename) {
    // This never returns null. A missing or unreadable file is logged at LOGONE and yields an
    // empty Properties, so callers see defaults. A null filename throws NullPointerException out
    // of this method.
    Properties properties = new Properties();
    FileInputStream fis = null;
    try {
        log("MerchantAPI: loading properties file "+propertiesfilename, LOGTWO);
        fis = new FileInputStream(propertiesfilename);
        properties.load(fis);
    } catch (FileNotFoundException fnfEx) {
        log("ERROR: properties file "+propertiesfilename+" not found.", LOGONE);
    } catch (IOException ioEx) {
        log("ERROR: properties file "+propertiesfilename+" could not be loaded.", LOGONE);
    } finally {
        // Closing in finally releases the file handle even when load fails. A close failure does
        // not change the result.
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException exIgnored) {}
        }
    }
    return properties;
}

/**
 * Initialize internal variables from properties.
 * @param properties
 */
protected void initFromProperties(Properties properties) {
        // directlink
        String dl = properties.getProperty("directlink" , null);
        // A missing value gives false through Boolean(null), replacing the field's initial true.
        // Any value other than "true" (in any case) also gives false, which selects proxy mode.
        if (dl == null ) {
            log("WARNING: using default value false for directlink property.",LOGONE);
        }
        ivDirectLink = (new Boolean(dl)).booleanValue();

        // hostname, only used for API Proxy
        ivHostname = properties.getProperty("hostname" , "127.0.0.1");

        // port, only used for API Proxy
        String p = properties.getProperty("port" , null);
        // parseInt throws NumberFormatException for a missing or non-numeric value; both fall back
        // to 9335.
        try {
            ivPort = Integer.parseInt(p);
        } catch (Throwable e) {
            log("WARNING: using default value [9335] for port property.",LOGONE);
            ivPort = 9335;
        }

        // ca keyring type
        ivCAKeyType = MerchantAPIUtil.removeSpaces(properties.getProperty("cakeyringtype"));
        // The JKS and PKCS12 defaults apply only when the result is null.
        if (ivCAKeyType == null) {
            log("WARNING: using default value [JKS] for cakeyringtype property entry.",LOGTWO);
            ivCAKeyType = "JKS";
        }

        // keyring type
        ivKeyType = MerchantAPIUtil.removeSpaces(properties.getProperty("keyringtype"));
        if (ivKeyType == null) {
            log("WARNING: using default value [PKCS12] for keyringtype property entry.",LOGTWO);
            ivKeyType = "PKCS12";
        }
}


/**
 * Send given parameters over SSL to the paysafecard server.
 * @param func_param is property which contains path to called function on paysafecard
 *        server
 * @param servlet_url is servletname which is called when API Proxy is used
 * @param parameter is url query string
 * @param properties holds the properties of merchant
 * @param mid merchant id
 * @return PSCSerialNumbersResult with paysafecard servers response
 *        data
 */
protected PSCSerialNumbersResult execute(String func_param,
        String servlet_url,
		String parameter, Properties properties, String mid) {

    if (ivDirectLink == false) {
        try {
            // build urlstring
            String urlstring="http://"+ivHostname+":"+ivPort+"/pscmerchant/"+servlet_url+parameter;

            // make a http request to the servlet, use Proxy for SSL
            log("Connecting to API Proxy ("+urlstring+").", LOGTHREE);
            // Any exception from building the URL, connecting or reading is printed to stderr and
            // returned as error 9010 with the exception text.
            URL oURL = new URL(urlstring);
            URLConnection oConnection = oURL.openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(oConnection.getInputStream()));
            return MerchantAPIUtil.pscResultFromBufferedReader(rd);
        } catch (Exception e) {
            System.err.println(e);
            return MerchantAPIErrors.setErrorConnect(e.toString());
        }
    } else {
        // build the request url
        String pscurl = MerchantAPIUtil.removeSpaces(properties
            .getProperty(func_param, ""));
        // In direct mode the endpoint is the property named by func_param, for example
        // get_serial_numbers_URL. A missing key falls back to an empty default.
        pscurl += parameter;

        // process the parameter
        String keyringfile = null;
        String keyringpwd = null;
        String cakeyringfile = null;
        String cakeyringpwd = null;

        // get keyring file info
        keyringfile = properties.getProperty(mid + "." + KEY);
        // A mid-specific entry such as "1000.keyringfile" wins over the global "keyringfile". The
        // password is read from the same level as the file, so a mid-specific file is never paired
        // with the global password.
        if (keyringfile != null) {
            log("Found special keyring data for mid=" + mid + ".", LOGTHREE);
            keyringpwd = properties.getProperty(mid + "." + KEYPWD);
        } else {
            keyringfile = properties.getProperty(KEY);
            keyringpwd = properties.getProperty(KEYPWD);
        }

        // get cakeyring file info
        cakeyringfile = properties.getProperty(mid + "." + CAKEY);
        // The CA keyring is resolved independently, so a mid may override one keyring and inherit
        // the other.
        if (cakeyringfile != null) {
            log("Found special cakeyring data for mid=" + mid + ".", LOGTHREE);
            cakeyringpwd = properties.getProperty(mid + "." + CAKEYPWD);
        } else {
            cakeyringfile = properties.getProperty(CAKEY);
            cakeyringpwd = properties.getProperty(CAKEYPWD);
        }

        // create a handler for the Basic Call
        log("sending (" + pscurl + ")", LOGTWO);
        // A new handler is created for each request. The key types come from initFromProperties.
        PSCSSLHandler sslhandler = new PSCSSLHandler();
        return sslhandler.doSSLRequest(pscurl, keyringfile, keyringpwd, ivKeyType,
                cakeyringfile, cakeyringpwd,ivCAKeyType);
    }
}

}
