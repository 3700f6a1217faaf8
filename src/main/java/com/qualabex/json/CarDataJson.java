/*
 * Pairs one Product11 record with a list of ProjectNormal60 entries; both references are stored
 * and returned exactly as given, so an unset field stays null.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 车辆数据(11/60) 汽车也对象
 */
public class CarDataJson {

	Product11 prudt11;
	List<ProjectNormal60> prudt60;

	public Product11 getPrudt11() {
		return prudt11;
	}

	public void setPrudt11(Product11 prudt11) {
		this.prudt11 = prudt11;
	}

	public List<ProjectNormal60> getPrudt60() {
		return prudt60;
	}

	public void setPrudt60(List<ProjectNormal60> prudt60) {
		this.prudt60 = prudt60;
	}
}
