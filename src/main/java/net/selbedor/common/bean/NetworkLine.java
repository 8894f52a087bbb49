/*
 * A network line with an index, a name and a web value. It converts to and from an
 * "index,name,web" string.
 */
package net.selbedor.common.bean;

public class NetworkLine {

	public int index = 0;
	public String lineName = "";
	public String lineWeb = "";

	public NetworkLine() {

	}

	public NetworkLine(int index, String lineName, String lineWeb) {
		this.index = index;
		this.lineName = lineName;
		this.lineWeb = lineWeb;
	}

	public NetworkLine(String networkInfo) {
		// "1,a,b" gives index 1, name "a" and web "b". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric first part throws
		// NumberFormatException.
		String[] arr = networkInfo.split(",");
		this.index = Integer.parseInt(arr[0]);
		this.lineName = arr[1];
		this.lineWeb = arr[2];
	}

	public String toString() {
		return "" + index + "," + lineName + "," + lineWeb;
	}

}
