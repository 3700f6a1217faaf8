package com.qualabex.fragment;

import com.qualabex.activity.ProjectDetailActivity_u;

/**
 * u计划项目的投资记录
 */
public class InvestRecord_uFragment extends InvestRecordFragment {

	@Override
	protected String getProjectId() {
		// The host must be a ProjectDetailActivity_u, or this cast throws.
		return ((ProjectDetailActivity_u) getActivity()).getId();
	}
}
