/*
 * Holds one public static string constant for other classes to read.
 */
package cn.mellerex.wepi.mclient.service;

public class ContactInfoProviderMetaData {
	public static final String AUTHORTY = "";
}
