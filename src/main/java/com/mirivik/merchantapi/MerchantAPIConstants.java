/*
 * Holds the constants that MerchantAPIBase draws on: log levels passed to log(), the default
 * properties file name searched along the classpath, servlet names for proxy mode, property keys
 * naming server URLs for direct mode, and keyring property keys looked up per merchant id.
 */
package com.mirivik.merchantapi;

/**
 * This class contains constants for the MerchantAPI classes.
 */
class MerchantAPIConstants {
    // program version / major
    protected static final String VERSION = "0.0.1 draft";    
    protected static final String INFORMATION = "paysafecard API for JAVA JSSE";
    protected static final String COPYRIGHT = "(c) Example Vendor Ltd";

    // constants for logging 
    protected static final int LOGONE = 1;
    /**
     * LOGONE marks errors and missing-value warnings, LOGTWO file loading and keyring-type
     * defaults, and LOGTHREE connection details.
     */
    protected static final int LOGTWO = 2;
    protected static final int LOGTHREE = 3;

    // default filename of merchant propertiesfile for paysafecard backend server
    protected final String MERCHANTPROPERTIES = "merchant.properties";

    // result types
    protected static final int RESULTTYPE_PSCRESULT = 1;
    protected static final int RESULTTYPE_PSCDISPOSITIONSTATERESULT = 2;
    protected static final int RESULTTYPE_PSCDISPOSITIONVALUERESULT = 3;
    protected static final int RESULTTYPE_PSCSERIALNUMBERRESULT = 4;
    protected static final int RESULTTYPE_PSCSERIALNUMBERINTERPRETATIONRESULT = 5;

    // Function names for paysafecard protocol
    protected static final String CREATE_DISPOSITION_FUNC = "CreateDispositionServlet";
    protected static final String GET_DISPOSITION_STATE_FUNC = "GetDispositionStateServlet";
    protected static final String EXECUTE_DEBIT_FUNC = "DebitServlet";
    protected static final String MODIFY_DISPOSITION_VALUE_FUNC = "ModifyDispositionServlet";
    protected static final String INITIALIZE_MERCHANT_TESTDATA_FUNC = "InitializeMerchantTestDataServlet";
    protected static final String GET_SERIAL_NUMBERS_FUNC = "GetSerialNumbersServlet";
    
    // additional specialized enquiry
    protected static final String CREATE_MICRO_DISPOSITION_FUNC = 
        "CreateDispositionForMicropaymentServlet";
    /**
     * Holds the same servlet name as GET_DISPOSITION_STATE_FUNC.
     */
    protected static final String GET_MICRO_DISPOSITION_STATE_FUNC = 
        "GetDispositionStateServlet";
    protected static final String EXECUTE_MICRODEBIT_FUNC = "MicroDebitServlet";


    // URL keys
    protected static final String CREATE_DISPOSITION_URL = "create_disposition_URL";
    /**
     * In direct mode execute reads the property under this key, removes spaces and appends the
     * query; a missing key yields an empty base.
     */
    protected static final String GET_DISPOSITION_STATE_URL = "get_disposition_state_URL";
    protected static final String EXECUTE_DEBIT_URL = "execute_debit_URL";
    protected static final String MODIFY_DISPOSITION_VALUE_URL = "modify_disposition_value_URL";
    protected static final String INITIALIZE_MERCHANT_TESTDATA_URL = "initialize_merchant_test_data_URL";
    protected static final String GET_SERIAL_NUMBERS_URL = "get_serial_numbers_URL";
    
    // additional specialized enquiry
    protected static final String CREATE_MICRO_DISPOSITION_URL = 
        "create_microdisposition_URL";
    protected static final String GET_MICRO_DISPOSITION_STATE_URL = 
        "get_microdisposition_state_URL";
    protected static final String EXECUTE_MICRODEBIT_URL = "execute_microdebit_URL";

    // property keys for keyring data
    protected static final String KEY = "keyringfile";
    /**
     * execute first tries "<mid>.keyringfile" (for example "1000.keyringfile") and takes the
     * password from the same prefix; otherwise it falls back to both unprefixed keys, and the CA
     * pair works the same way.
     */
    protected static final String KEYPWD = "keyringpw";
    protected static final String CAKEY = "cakeyringfile";
    protected static final String CAKEYPWD = "cakeyringpw";

    // ERROR
    protected static final String ERROR_PROVIDER = "could not set provider for SSL";
}
