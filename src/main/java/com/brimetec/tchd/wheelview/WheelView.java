/*
 * Subclass of the view package's WheelView whose addChangingListener takes this package's
 * OnWheelChangedListener and adapts it to the base listener type, so WheelMain can register its
 * own listener type.
 */
package com.brimetec.tchd.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 日期时间选择器的滚轮：就是view.WheelView，换成本包监听器所用的名字
 */
public class WheelView extends com.brimetec.tchd.view.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call registers a new base listener that forwards this wheel and the unchanged old and
	 * new indexes.
	 */
	public void addChangingListener(final OnWheelChangedListener listener) {
		super.addChangingListener(new com.brimetec.tchd.view.OnWheelChangedListener() {
			@Override
			public void onChanged(com.brimetec.tchd.view.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
