/*
 * Declares an empty class with no fields or methods.
 */
package cn.evsario.wifi.connection.model.event;

public class WiFiContext {
}
