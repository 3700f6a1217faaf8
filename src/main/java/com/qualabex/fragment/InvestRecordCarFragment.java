/*
 * Shows investment records, reading the project id from a ProjectDetailActivityCar host.
 */
package com.qualabex.fragment;

import com.qualabex.activity.ProjectDetailActivityCar;

/**
 * 车联网项目的投资记录
 */
public class InvestRecordCarFragment extends InvestRecordFragment {

	@Override
	protected String getProjectId() {
		return ((ProjectDetailActivityCar) getActivity()).getId();
	}
}
