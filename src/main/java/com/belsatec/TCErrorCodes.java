/*
 * String error codes for the exception classes, grouped by prefix into configuration, domain and
 * repository failures. The values run from TC001 to TC010 with no repeats but out of name order,
 * so a new constant should take an unused number to keep codes distinct.
 */
package com.belsatec;

public class TCErrorCodes {
	public static final String CONFIGURATION_COULD_NOT_LOAD_PROPERTIES = "TC003";
	public static final String DOMAIN_COULD_NOT_PARSE_DATE = "TC007";
	public static final String REPOSITORY_COULD_NOT_CONVERT_DOM_DOCUMENT_TO_STRING = "TC002";
	public static final String REPOSITORY_COULD_NOT_DELETE_TAG_RECORDS_EXIST = "TC010";
	public static final String REPOSITORY_COULD_NOT_LOAD_FILE = "TC006";
	public static final String REPOSITORY_COULD_NOT_PARSE_FILE = "TC004";
	public static final String REPOSITORY_COULD_NOT_PARSE_FILE_NAMES = "TC008";
	public static final String REPOSITORY_COULD_NOT_SERIALIZE_DOCUMENT = "TC005";
	public static final String REPOSITORY_RECORD_FOR_UPDATE_NOT_FOUND = "TC001";
	public static final String REPOSITORY_RECORD_STORE_COULD_NOT_ADD_RECORD = "TC009";
}
