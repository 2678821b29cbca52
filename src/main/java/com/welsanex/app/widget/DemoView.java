package com.welsanex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;

/**
 * 图表 View 的基类: 子类在 render 里把图表画到 onDraw 的 Canvas 上。
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 图表默认缩进 px 值, 依次为 左 上 右 下 */
	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 40); // left
		ltrb[1] = DensityUtil.dip2px(getContext(), 20); // top
		ltrb[2] = DensityUtil.dip2px(getContext(), 20); // right
		ltrb[3] = DensityUtil.dip2px(getContext(), 30); // bottom
		return ltrb;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	public abstract void render(Canvas canvas);

	/** 本 View 画的图表 */
	public abstract List<XChart> bindChart();
}
