/*
 * Creating an instance only asks the JVM to run garbage collection.
 */
package com.sytalix.android.common;

/**
 * 生成時にガベージコレクションを要求する
 */
public class GC {
	public GC() {
		System.gc();
	}
}
