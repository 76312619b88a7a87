/*
 * Holds the string labels for the Wi-Fi security types EAP, PSK, Open and WEP.
 */
package cn.evsario.core.tool;

public class WifiTypes {
    public static final String EAP = "EAP";
    public static final String PSK = "PSK";
    public static final String OPEN = "Open";
    public static final String WEP = "WEP";
}
