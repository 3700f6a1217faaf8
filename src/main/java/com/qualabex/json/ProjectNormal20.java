/*
 * Holds two strings, pType and sIndrtd, each behind a plain getter and setter with no checks.
 */
package com.qualabex.json;

/**
 * 项目视频(20)
 */

public class ProjectNormal20 {
	//路劲
		String pType;
		//描述信息
		String sIndrtd;
		public String getpType() {
			return pType;
		}
		public void setpType(String pType) {
			this.pType = pType;
		}
		public String getsIndrtd() {
			return sIndrtd;
		}
		public void setsIndrtd(String sIndrtd) {
			this.sIndrtd = sIndrtd;
		}
}
