/*
 * Holds three strings, lPath1, lDes and lDstyp, each stored and returned as given through plain
 * accessors, with no checks on any of them.
 */
package com.qualabex.json;

/**
 * 项目描述文件
 */
public class ProjectNormal60 {
	//路劲
	String lPath1;
	//描述信息
	String lDes;
	//描述信息
	String lDstyp;
	public String getlDes() {
		return lDes;
	}
	public void setlDes(String lDes) {
		this.lDes = lDes;
	}
	public String getlDstyp() {
		return lDstyp;
	}
	public void setlDstyp(String lDstyp) {
		this.lDstyp = lDstyp;
	}
	public String getlPath1() {
		return lPath1;
	}
	public void setlPath1(String lPath1) {
		this.lPath1 = lPath1;
	}
	
}
