/*
 * Adds nothing to CheckBox; checking, toggling on click and state saving come from the platform
 * widget.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮 (more_system_set): a plain two-state check box.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
