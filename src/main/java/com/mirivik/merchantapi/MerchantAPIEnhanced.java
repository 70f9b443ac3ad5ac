package com.mirivik.merchantapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * From this class you can access all functions of the paysafecard JSSE-interface.
 * As this class inherits from MerchantAPIBase the same object is also capable
 * to use the initial functions.
 *
 */

public class MerchantAPIEnhanced extends MerchantAPIBase {



	/**
	 * Initialize values called by contructor.
	 */
	public MerchantAPIEnhanced() {
		super("JSSE API");
		readOptions();
	}

	

	/**
	 * This method creates a new disposition of payment and authorizes contract.
	 * A disposition identifies a payment process which was authorized by a
	 * contract. If disposition is created more than once with same <b>mid,mtid</b> data,
	 * only the first time a disposition is created in the paysafecard system.
	 * The result object contains the redirection URL to redirect the customer to
	 * if the result code equals <b>0</b> or other additional information.
     * <br><b>Note:</b> This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _businessType
	 * @param _reportingCriteria
	 * @param _okurl
	 * @param _nokurl
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult create_disposition(String _mid, String _mtid, String _amount,
											String _currency, String _businessType, String _reportingCriteria,
											String _okurl, String _nokurl) {
		// Loading is the same as in the base class. A missing or unreadable file gives an empty
		// configuration and the request proceeds; only an exception escaping fileToProperties
		// yields 9011.
		String propertiesfile = MerchantAPIUtil
				.searchAlongClassPath(MERCHANTPROPERTIES);
		Properties properties = null;
		try {
			properties = fileToProperties(propertiesfile);
		} catch (Exception e) {
			return MerchantAPIErrors
					.setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
		}
        return create_disposition(_mid, _mtid, _amount, _currency, 
            _businessType, _reportingCriteria, _okurl, _nokurl, properties);
	}


	/**
	 * This method creates a new disposition of payment and authorizes contract.
	 * A disposition identifies a payment process which was authorized by a
	 * contract. If disposition is created more than once with same <b>mid,mtid</b> data,
	 * only the first time a disposition is created in the paysafecard system.
	 * The result object contains the redirection URL to redirect the customer to
	 * if the result code equals <b>0</b> or other additional information.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _businessType
	 * @param _reportingCriteria
	 * @param _okurl
	 * @param _nokurl
	 * @param _config - filename of configuration file
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult create_disposition(String _mid, String _mtid, String _amount,
										String _currency, String _businessType, String _reportingCriteria,
										String _okurl, String _nokurl, String _config) {
		// fileToProperties never returns null, so a bad filename leads to a request built from
		// defaults rather than error 9009.
		Properties properties = fileToProperties(_config);
		return create_disposition(_mid, _mtid, _amount, _currency,
					_businessType, _reportingCriteria, _okurl, _nokurl, properties);
	}



	/**
	 * This method creates a new disposition of payment and authorizes contract.
	 * A disposition identifies a payment process which was authorized by a
	 * contract. If disposition is created more than once with same <b>mid,mtid</b> data,
	 * only the first time a disposition is created in the paysafecard system.
	 * The result object contains the redirection URL to redirect the customer to
	 * if the result code equals <b>0</b> or other additional information.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _businessType
	 * @param _reportingCriteria
	 * @param _okurl
	 * @param _nokurl
	 * @param _properties - object of Properties containing the configuration data
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult create_disposition(String _mid, String _mtid, String _amount,
										String _currency, String _businessType, String _reportingCriteria,
										String _okurl, String _nokurl, Properties _properties) {

		// Null arrives here only when a Properties object is passed in directly; the file-based
		// overloads always supply one.
		if (_properties != null) {

			// init properties
			initFromProperties(_properties);

			// create pscurl string
			String pscurl = new String();
			// The six core fields are always sent, in this order. A null field is sent as the text
			// "null", because encodeParam returns null and concatenation prints it.
			pscurl += "?mid=";
			pscurl += encodeParam(_mid);
			pscurl += "&mtid=";
			pscurl += encodeParam(_mtid);
			pscurl += "&amount=";
			pscurl += encodeParam(_amount);
			pscurl += "&currency=";
			pscurl += encodeParam(_currency);
			pscurl += "&okurl=";
			pscurl += encodeParam(_okurl);
			pscurl += "&nokurl=";
			pscurl += encodeParam(_nokurl);

			// Unlike the core fields, the optional fields are left out entirely when null or
			// empty.
			if (_businessType != null && _businessType.length() > 0) {
				pscurl += "&businesstype=";
				pscurl += encodeParam(_businessType);
			}

			if (_reportingCriteria != null && _reportingCriteria.length() > 0) {
				pscurl += "&reportingcriteria=";
				pscurl += encodeParam(_reportingCriteria);
			}

			// execute returns PSCSerialNumbersResult, and it is returned here as PSCResult, so it
			// must be a subtype. The raw mid selects per-merchant keyrings.
			return execute(CREATE_DISPOSITION_URL, CREATE_DISPOSITION_FUNC, pscurl, _properties, _mid);
		} else {
			return MerchantAPIErrors.setErrorNoProperties();
		}
	}

	/**
	 * This method receives a debited amount specified by a contract number.
	 * The contract ID is identified by the merchant ID and the merchant transaction ID.
	 * The <code>_closeflag</code> parameter determines if the amount reservation
	 * should be deleted after booking.
     * <br><b>Note:</b> This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _closeflag
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult execute_debit(String _mid, String _mtid, String _amount,
        							String _currency, String _closeflag) {
    // A missing file still produces a request with defaults; only an exception escaping
    // fileToProperties yields 9011.
    String propertiesfile = MerchantAPIUtil
                .searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
        properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
        return MerchantAPIErrors
                .setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return execute_debit(_mid, _mtid, _amount, _currency, _closeflag, properties);
	}


	/**
	 * This method receives a debited amount specified by a contract number.
	 * The contract ID is identified by the merchant ID and the merchant transaction ID.
	 * The <code>_closeflag</code> parameter determines if the amount reservation
	 * should be deleted after booking.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _closeflag
	 * @param _config - filename of configuration file
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult execute_debit(String _mid, String _mtid, String _amount,
    							String _currency, String _closeflag, String _config) {
		Properties properties = fileToProperties(_config);
		return execute_debit(_mid, _mtid, _amount, _currency, _closeflag, properties);
	 }



	/**
	 * This method receives a debited amount specified by a contract number.
	 * The contract ID is identified by the merchant ID and the merchant transaction ID.
	 * The <code>_closeflag</code> parameter determines if the amount reservation
	 * should be deleted after booking.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _closeflag
	 * @param _properties - Properties object containing configuration
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult execute_debit(String _mid,	String _mtid, String _amount,
        							String _currency, String _closeflag, Properties _properties) {

		if (_properties != null) {

			// init properties
			initFromProperties(_properties);

			// create pscurl string
			String pscurl = new String();
			// All five fields are always present, and a null one is sent as "null".
			pscurl += "?mid=";
			pscurl += encodeParam(_mid);
			pscurl += "&mtid=";
			pscurl += encodeParam(_mtid);
			pscurl += "&amount=";
			pscurl += encodeParam(_amount);
			pscurl += "&currency=";
			pscurl += encodeParam(_currency);
			// The flag goes out under the name "close", with its value encoded but otherwise
			// passed through as given.
			pscurl += "&close=";
			pscurl += encodeParam(_closeflag);

			return execute(EXECUTE_DEBIT_URL, EXECUTE_DEBIT_FUNC, pscurl, _properties, _mid);
		} else {
			return MerchantAPIErrors.setErrorNoProperties();
		}
	}

	/**
	 * This method raises the amount reservation specified by a contract number.
	 * This method is necessary if the disposition amount returned by a money slip could
	 * not be used completely for debiting a contract.
     * <br><b>Note:</b> This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
     *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult modify_disposition_value(String _mid, String _mtid, String _amount, String _currency) {
    String propertiesfile = MerchantAPIUtil
                .searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
        properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
        return MerchantAPIErrors
                .setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return modify_disposition_value(_mid, _mtid, _amount, _currency, properties);
	}



	/**
	 * This method raises the amount reservation specified by a contract number.
	 * This method is necessary if the disposition amount returned by a money slip could
	 * not be used completely for debiting a contract.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _config - filename of configuration file
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult modify_disposition_value(String _mid, String _mtid, String _amount,
												String _currency, String _config) {

		Properties properties = fileToProperties(_config);
		return modify_disposition_value(_mid, _mtid, _amount, _currency, properties);
	}



	/**
	 * This method raises the amount reservation specified by a contract number.
	 * This method is necessary if the disposition amount returned by a money slip could
	 * not be used completely for debiting a contract.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _amount
	 * @param _currency
	 * @param _properties - object of Properties containing the configuration datas
	 * @return an object of PSCResult containing result information
	 */
	public PSCResult modify_disposition_value(String _mid, String _mtid, String _amount, String _currency,
												Properties _properties) {

		if (_properties != null) {

			// init properties
			initFromProperties(_properties);

			// create pscurl string
			String pscurl = new String();
			// All four fields are always sent, in this order; a null one becomes "null".
			pscurl += "?mid=";
			pscurl += encodeParam(_mid);
			pscurl += "&mtid=";
			pscurl += encodeParam(_mtid);
			pscurl += "&amount=";
			pscurl += encodeParam(_amount);
			pscurl += "&currency=";
			pscurl += encodeParam(_currency);

			return execute(MODIFY_DISPOSITION_VALUE_URL, MODIFY_DISPOSITION_VALUE_FUNC,
															 pscurl, _properties, _mid);
		} else {
			return MerchantAPIErrors.setErrorNoProperties();
		}
	}

	/**
	 * This method receives the status pending payment and the status
	 * of the contract.
	 * The contract ID in this search is identified by the merchant ID
	 * and the merchant transaction ID.
     * <br><b>Note:</b> This method expects a merchant.properties file in
     * the local classpath. This file must contain the necessary information.
	 *
	 * @param _mid
	 * @param _mtid
	 * @return an object of PSCDispositionStateResult containing result information
	 */
	public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid) {
    // A missing file still produces a request with defaults; only an exception escaping
    // fileToProperties yields 9011.
    String propertiesfile = MerchantAPIUtil
                .searchAlongClassPath(MERCHANTPROPERTIES);
    Properties properties = null;
    try {
        properties = fileToProperties(propertiesfile);
    } catch (Exception e) {
        return MerchantAPIErrors
                .setErrorFileNotFoundInClasspath(MERCHANTPROPERTIES);
    }
    return get_disposition_state(_mid, _mtid, properties);
	}


	/**
	 * This method receives the status pending payment and the status
	 * of the contract.
	 * The contract ID in this search is identified by the merchant ID
	 * and the merchant transaction ID.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _config - filename of configuration file
	 * @return an object of PSCDispositionStateResult containing result information
	 */
	public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid, String _config) {

		Properties properties = fileToProperties(_config);
		return get_disposition_state(_mid, _mtid, properties);
		}


	/**
	 * This method receives the status pending payment and the status
	 * of the contract.
	 * The contract ID in this search is identified by the merchant ID
	 * and the merchant transaction ID.
	 *
	 * @param _mid
	 * @param _mtid
	 * @param _properties - object of Properties containing the configuration data
	 * @return an object of PSCDispositionStateResult containing result information
	 */
	public PSCDispositionStateResult get_disposition_state(String _mid, String _mtid,
															Properties _properties) {

		if (_properties != null) {

			// init properties
			initFromProperties(_properties);

			// create pscurl string
			String pscurl = new String();
			pscurl += "?mid=";
			pscurl += encodeParam(_mid);
			pscurl += "&mtid=";
			pscurl += encodeParam(_mtid);

			// The PSCSerialNumbersResult from execute is returned as PSCDispositionStateResult, so
			// the former must be a subtype of the latter.
			return execute(GET_DISPOSITION_STATE_URL, GET_DISPOSITION_STATE_FUNC,
                 pscurl, _properties, _mid);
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
		// This copy exists because the base class helper is private. Null in gives null out. Java
		// always supports UTF-8, so the raw-value fallback is not expected to run.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
