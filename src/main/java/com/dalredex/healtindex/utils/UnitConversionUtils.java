/*
 * Converts between dp, sp and pixels using the context's display metrics, rounding to the nearest
 * whole pixel, and reports the default display's size in pixels or dp.
 */
package com.dalredex.healtindex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class UnitConversionUtils {
	/**
	 * Adds 0.5 before truncating to round: at density 1.5, 15dp gives 22.5 + 0.5 = 23px.
	 */
	public static int dip2px(Context context,int dip){
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		return (int) (dip*dm.density+0.5);
	}
	/**
	 * The result is cast to int before widening back, so fractions are dropped: 10.3dp at density
	 * 2 gives 20.6 + 0.5 = 21.1, returned as 21.0.
	 */
	public static float dip2px (Context context, float dip) {
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		return (int) (dip*dm.density+0.5);
	}

	public static int px2dip(Context context,int px){
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		return (int) (px/dm.density+0.5f);
	}
	/**
	 * scaledDensity includes the user's font scale, unlike density in px2dip.
	 */
	public static int px2sp(Context context,int px){
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		return (int) (px/dm.scaledDensity+0.5f);
	}
	public static int sp2px(Context context,int sp){
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		return (int) (sp*dm.scaledDensity+0.5f);
	}
	public static int getHeightForDp(Activity activity){
		return px2dip(activity, getHeightForPx(activity));
	}

	@SuppressWarnings("deprecation")
	public static int getHeightForPx(Activity activity){
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	public static int getWidthForDp(Activity activity){

		return px2dip(activity, getWidthForPx(activity));
	}

	@SuppressWarnings("deprecation")
	public static int getWidthForPx(Activity activity){
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
}
