/*
 * Static helpers: a checked cast that logs and returns null on mismatch, and a lookup of a
 * caller's stack frame.
 */
package com.jalrevex.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用骨架函数
 */
public class Utils {

	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * 尝试将对象转换为指定类型的值
	 * @param obj 需要转换的对象
	 * @param clazz 期望转换的类型
	 * @return 类型正确则转换为期望类型后返回，否则返回空值
	 */
	public static <T> T tryCast(Object obj, Class<T> clazz) {
		// isInstance is false for null, so a null obj is also logged and yields null.
		if (clazz.isInstance(obj)) {
			return clazz.cast(obj);
		}
		logger.error("Class Cast Error: obj={}, clazz={}\n{}", obj, clazz, new ClassCastException());
		return null;
	}

	/**
	 * 返回调用值得上级调用栈（相对此函数的位置），这个位置由baseStackStage指定
	 */
	public static StackTraceElement getCallerStack(int baseStackStage) {
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		// Index 0 is this method, so 1 yields its caller and 2 the caller's caller.
		int realStackStage = baseStackStage + 1;
		return (stackTrace != null && stackTrace.length > realStackStage ?
				stackTrace[realStackStage] : null);
	}

	/**
	 * 私有构造函数
	 */
	private Utils() {}
}
