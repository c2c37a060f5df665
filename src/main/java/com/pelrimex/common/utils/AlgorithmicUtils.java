/*
 * Static helpers for emptiness checks, binomial counts, minimum search and array membership;
 * hasEmpty applies isEmpty to each argument.
 */
package com.pelrimex.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * 常用算法工具类
 */
public class AlgorithmicUtils {

	/**
	 * 是否为空：null、长度为0的字符串、空数组或空集合
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		// Any other object, including a string of spaces or the number 0, counts as non-empty.
		return false;
	}

	/**
	 * 任一参数为空时返回<code>true</code>
	 */
	public static boolean hasEmpty(Object... values) {
		// An explicit null array counts as empty, while a call with no arguments gives a
		// zero-length array and returns false.
		if (values == null) {
			return true;
		}
		for (Object value : values) {
			if (isEmpty(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 组合数C(n, k)，k不在0..n时为0
	 */
	public static long C(int n, int k) {
		if (k < 0 || k > n) {
			return 0;
		}
		// The smaller of k and n-k shortens the loop, and each step multiplies before dividing so
		// every partial result is a whole binomial: C(5,2) runs 1*4/1=4, then 4*5/2=10.
		k = Math.min(k, n - k);
		long result = 1;
		for (int i = 1; i <= k; i++) {
			result = result * (n - k + i) / i;
		}
		return result;
	}

	/**
	 * 取最小值，数组为空时返回null
	 */
	public static <T extends Comparable<T>> T getMin(T[] values) {
		T min = null;
		if (values != null) {
			for (T value : values) {
				// Null elements are skipped, so an array holding only nulls also yields null.
				if (value != null && (min == null || value.compareTo(min) < 0)) {
					min = value;
				}
			}
		}
		return min;
	}

	/**
	 * 数组是否包含指定值（equals比较），数组为null时返回<code>false</code>
	 */
	public static boolean arrayContains(Object[] array, Object value) {
		if (array == null) {
			return false;
		}
		for (Object o : array) {
			if (o == null ? value == null : o.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
