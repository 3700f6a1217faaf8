/*
 * Formats a millisecond count as days, hours, minutes and seconds in Chinese units.
 */
package com.qualabex.util;

/**
 * 时间工具类
 */
public class TimeUtils {

	/**
	 * 把毫秒数转换为剩余的天、小时、分、秒，例如 93784000 得到 "1天2小时3分4秒"
	 * 
	 * @param mss
	 *            毫秒数
	 */
	public static String formatDuring(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		// Any sub-second remainder is dropped: 1999 gives 0天0小时0分1秒, and negative input gives
		// negative parts.
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
	}

}
