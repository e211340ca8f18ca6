/*
 * Stand-in for xUtils 2's BitmapDisplayConfig: only the type of a BitmapLoadCallBack parameter; it holds no
 * settings.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
