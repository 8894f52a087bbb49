/*
 * Supplies a wheel with every integer from minValue to maxValue inclusive, as text.
 */
package net.selbedor.common.adapter;

import net.selbedor.common.iface.WheelAdapter;

/**
 * 数字滚轮适配器: item i shows the number minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The width is the digit count of maxValue, e.g. 2 for 59.
		return Integer.toString(maxValue).length();
	}
}
