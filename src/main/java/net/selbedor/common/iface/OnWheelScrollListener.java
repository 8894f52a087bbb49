package net.selbedor.common.iface;

import net.selbedor.common.control.wheelView.WheelView;

/**
 *  滚轮滚动监听器
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 结束滚动
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
