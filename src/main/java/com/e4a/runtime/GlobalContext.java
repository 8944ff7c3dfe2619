/*
 * Keeps one static Context, which stays null until 置全局上下文 stores one for later reads.
 */
package com.e4a.runtime;

import android.content.Context;

public final class GlobalContext {
	public static Context mApplicationContext ;

	public static Context 取全局上下文() {
		return mApplicationContext;
	}
	public static void 置全局上下文(Context context) {
		mApplicationContext = context;
	}
	private GlobalContext()
	{}
}
