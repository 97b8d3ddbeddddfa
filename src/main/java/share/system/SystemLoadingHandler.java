/*
 * Receives every CPU-load and memory sample from SysMonitor, on its executor thread; memory
 * figures are in MB.
 */
package share.system;

public interface SystemLoadingHandler {

	public void onCPUCheck(double dCPU);
	
	public void onMemoryCheck(long lTotal, long lUse);
}
