/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package cn.evsario.wifi.connection.component;

public interface WiFiPresenter {

}
