package com.mirivik.merchantapi;

/**
 * This class creates the error results of the API.
 * 
 */
public class MerchantAPIErrors {
    
	/**
	 * Creates error info
	 * @param _exception string representation of exception
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setSSLError(String _exception) {
        // Every factory returns PSCSerialNumbersResult because execute returns that type and the
        // API methods pass it on as their own result types. Each call builds a new object.
        // Resultcode "9" with a 90xx errorcode marks failures raised by this library.
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9001";
        result.errormessage = "SSL Error"+_exception;
        return result;
    }
    
	/**
	 * Creates error info
	 * @param _config name of file
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setErrorNoPropertiesFiles(String _config) {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9002";
        result.errormessage = "Configfile "+_config+" does not exist.";
        return result;
    }
    
	/**
	 * Creates error info
	 * @param _property name of missing property
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setErrorNoProperty(String _property) {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9003"; 
        result.errormessage = "Property "+_property+" does not exist.";
        return result;
    }
    
    /**
     * Creates error info.
     * @return an object of PSCSerialNumbersResult
     */
    public static PSCSerialNumbersResult setErrorNoSSLHandler() {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9007";
        result.errormessage = "No SSLHandler set (java.protocol.handler.pkgs).";
        return result;
    }
    
    /**
     * Creates error info.
     * @param handler name of handler
     * @return an object of PSCSerialNumbersResult
     */
    public static PSCSerialNumbersResult setErrorUnknownSSLHandler(String handler) {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9008";
        result.errormessage = "Unknown SSLHandler set ("+handler+").";
        return result;
    }
    
	/**
	 * Creates error info.
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setErrorNoProperties() {
        // This is returned only when a null Properties object is passed in directly; the
        // file-based overloads never produce it.
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9009";
        result.errormessage = "Couldn't initialize properties.";
        return result;
    }

	/**
	 * Creates error info.
	 * @param _reason reason for error
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setErrorConnect(String _reason) {
        // _reason is the exception's toString, for example "Error during connect. Reason:
        // java.net.ConnectException: Connection refused".
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "9";
        result.errorcode = "9010";
        result.errormessage = "Error during connect. Reason: "+_reason;
        return result;
    }
    
    /**
     * Creates sdk error info.
     * @param _filename file name
     * @return an object of PSCSerialNumbersResult
     */
    public static PSCSerialNumbersResult setErrorFileNotFoundInClasspath(String _filename) {
    	// The message includes the whole java.class.path value, so it can be long.
    	PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        
    	result.resultcode = "9";
        result.errorcode = "9011";
        result.errormessage = _filename + " could not be found in CLASSPATH (" + 
        					  System.getProperty("java.class.path") + ")";
        return result;
    }    
    
	/**
	 * Creates sdk error info.
	 * @return an object of PSCSerialNumbersResult
	 */
    public static PSCSerialNumbersResult setErrorInvalidProxyRequest() {
        // This group uses resultcode "1" with 40xx errorcodes, unlike the "9" and 90xx pairs
        // above.
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "1";
        result.errorcode = "4004";
        result.errormessage = "Invalid proxy request.";
        return result;
    }          
    
    /**
     * Creates sdk error info.
     * @return an object of PSCSerialNumbersResult
     */
    public static PSCSerialNumbersResult setErrorBadParameter() {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "1";
        result.errorcode = "4003";
        result.errormessage = "Bad parameter.";
        return result;
    }
    
    /**
     * Creates sdk error info.
     * @param func invalid function request
     * @return an object of PSCSerialNumbersResult
     */
    public static PSCSerialNumbersResult setErrorInvalidFunction(String func) {
        PSCSerialNumbersResult result = new PSCSerialNumbersResult();
        result.resultcode = "1";
        result.errorcode = "4002";
        result.errormessage = "invalid function request: "+func+".";
        return result;
    }         
    
}
