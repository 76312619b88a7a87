/*
 * Contract for turning a numeric result code into descriptive text.
 */
package cn.mellerex.wepi.mclient.framework.base;

public interface ServiceResultCode {
	String getResultInfo(int code);
}
