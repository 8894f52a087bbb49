/*
 * Read-only bean with an index, name, flag and child beans.
 */
package net.selbedor.common.iface;

import java.util.List;

public interface BaseBeanInterface {
	public int getIndex();
	public String getName();
	public List<BaseBeanInterface> getList();
	public int getFlag();
}
