/*
 * Groups one ProjectNormal20 item with lists of ProjectNormal40 and ProjectNormal60 entries; each
 * reference is stored and returned unchanged, and any of the three stays null until set.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 普通产品信息Json(项目视频，风控体系，项目图片)
 */
public class ProjectNormalJson {
	/**
	 * A single object, unlike the two list fields below, so only one such entry is held per
	 * instance.
	 */
	ProjectNormal20 prudt20;
	List<ProjectNormal40> prudt40;
	List<ProjectNormal60> prudt60;

	public ProjectNormal20 getPrudt20() {
		return prudt20;
	}

	public void setPrudt20(ProjectNormal20 prudt20) {
		this.prudt20 = prudt20;
	}

	public List<ProjectNormal40> getPrudt40() {
		return prudt40;
	}

	public void setPrudt40(List<ProjectNormal40> prudt40) {
		this.prudt40 = prudt40;
	}

	public List<ProjectNormal60> getPrudt60() {
		return prudt60;
	}

	public void setPrudt60(List<ProjectNormal60> prudt60) {
		this.prudt60 = prudt60;
	}
}
