/*
 * Mutable holder for one connection's state: a connected flag and counters for received, sent,
 * ping and error events. Nothing here increments the counters. Callers read a value and write back
 * the new one. Counters start at 0 and connected starts at false.
 */
package websocket;

public class ConnectionStatus {

	private boolean	connected;

	private int		recvCount;

	private int		sendCount;

	private int		pingCount;

	private int		errorCount;

	public int getRecvCount() {
		return recvCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public int getPingCount() {
		return pingCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setRecvCount(int value) {
		recvCount = value;
	}

	public void setSendCount(int value) {
		sendCount = value;
	}

	public void setPingCount(int value) {
		pingCount = value;
	}

	public void setErrorCount(int value) {
		errorCount = value;
	}

}
