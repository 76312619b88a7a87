/*
 * Unchecked exception whose message is the action name given to its constructor.
 */
package cn.evsario.wifi.connection.controller.status;

public class ActionNotImplementException extends RuntimeException {
    public ActionNotImplementException(String action) {
        super(action);
    }
}
