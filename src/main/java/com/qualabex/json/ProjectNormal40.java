/*
 * Holds two strings, lDstypName and lDsinfo, each stored and returned as given through plain
 * accessors.
 */
package com.qualabex.json;

/**
 * 风险控制
 */
public class ProjectNormal40 {
	//描述内容(连接)
	String lDstypName;
	//描述信息
	String lDsinfo;
	public String getlDstypName() {
		return lDstypName;
	}
	public void setlDstypName(String lDstypName) {
		this.lDstypName = lDstypName;
	}
	public String getlDsinfo() {
		return lDsinfo;
	}
	public void setlDsinfo(String lDsinfo) {
		this.lDsinfo = lDsinfo;
	}
	

}
