/*
 * Inherits all wrapping measure and layout logic from CustomRadioGroup and adds no behaviour of
 * its own.
 */
package com.misavik.shopkeeper.vo;

import android.content.Context;
import android.util.AttributeSet;

import com.misavik.shopkeeper.widget.CustomRadioGroup;

/**
 * 自动换行的布局：规格按钮从左到右排，排不下就换到下一行，且只能选中一个。
 */
public class CategoryLayout extends CustomRadioGroup {

	/**
	 * Only the XML-inflation constructor is declared, so it cannot be built from a Context alone.
	 */
	public CategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
