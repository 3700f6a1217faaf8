/*
 * Hosts two tabs for a project, a details fragment and an investment-record fragment, and swaps
 * them inside one frame layout as the user taps the tab labels. onCreate binds the views, picks up
 * any fragments the manager restored, shows the details tab, and then reads the project id and
 * status from the launching intent. Tabs are switched by hiding and showing fragments rather than
 * replacing them, so each one keeps its state. onClick also repaints both labels so that only the
 * tapped one looks selected.
 */
package com.qualabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.fragment.InvestRecordCarFragment;
import com.qualabex.fragment.ProjectDetailsCarFragment;

/*
 * 车联网父页面
 */
public class ProjectDetailActivityCar extends FragmentActivity implements View.OnClickListener{

	TextView tvProDte,tvInvRec;
	Button btnInvest;
	FragmentManager manager;
	Fragment projectFrg,investFrg;
	ImageView imgBack,imgCounter;
	/**
	 * Both values are filled from the intent extras "id" and "status" in geIntentData; getId and
	 * setId expose id.
	 */
	String id,status;
	
	
	//项目id
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must come before setContentView; Android throws if a window feature is requested
	        // after content is set.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_project_detail_car);
	         init();
	         // This runs before the intent is read, but commit only schedules the transaction, so
	         // the details fragment is attached after onCreate returns, when id is already set.
	         setChioceItem(0);
	         geIntentData();
	    }
	    
	    
	 //项目ID  项目状态
	private void geIntentData() {
			Intent data = getIntent();
			// getStringExtra returns null for an absent extra, so launching without "id" or
			// "status" throws NullPointerException here.
			id = data.getStringExtra("id").toString();
			status = data.getStringExtra("status").toString();
		}


	 // 初始化控件
	 private void init() {
		 tvProDte = (TextView) findViewById(R.id.tv_project_car_pro);
		 tvInvRec = (TextView) findViewById(R.id.tv_project_car_record);
		 imgBack = (ImageView) findViewById(R.id.img_project_car_back);
		 
		 tvProDte.setOnClickListener(this);
		 tvInvRec.setOnClickListener(this);
		 imgBack.setOnClickListener(this);
		 
		 manager = getSupportFragmentManager();
		 // After a recreation the manager has restored the tabs' fragments; reuse them.
		 projectFrg = manager.findFragmentByTag("project");
		 investFrg = manager.findFragmentByTag("invest");
		}
	 
	 
	//隐藏fragment
	private void hideFragments(FragmentTransaction transanction) {
			if(projectFrg != null){transanction.hide(projectFrg);}
			if(investFrg != null){transanction.hide(investFrg);}
		}
	 //FragmentManger
	 private void setChioceItem(int index) {
			FragmentTransaction transaction = manager.beginTransaction();
			// Hiding both first leaves at most one tab visible. A newly added fragment is visible
			// by default, so only the target tab needs showing.
			hideFragments(transaction);
			// An index other than 0 or 1 leaves both tabs hidden but still commits.
			switch(index){
			case 0:
				// The first visit creates the fragment and adds it under the tag that init looks
				// up after a recreation. Later visits show the kept instance.
				if(projectFrg == null){
					projectFrg = new ProjectDetailsCarFragment();
					transaction.add(R.id.project_car_frame_layout, projectFrg, "project");
				}else{transaction.show(projectFrg);}
				break;
			case 1:
				if(investFrg == null){
					investFrg = new InvestRecordCarFragment();
					transaction.add(R.id.project_car_frame_layout, investFrg, "invest");
				}
				else{transaction.show(investFrg);}
				break;
				
			}
			transaction.commit();
		}
		
		
		//实现点击事件
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.img_project_car_back:
				finish();
				break;
			case R.id.tv_project_car_pro:
				initColor();
				// initColor first resets both labels. The tapped label then gets a white
				// background and takes as its text color the value unselected labels use as
				// background, so exactly one label looks selected.
				tvProDte.setBackgroundColor(0xffffffff);
				tvProDte.setTextColor(0xff2b6ab4);
				setChioceItem(0);
				break;
			case R.id.tv_project_car_record:
				initColor();
				tvInvRec.setBackgroundColor(0xffffffff);
				tvInvRec.setTextColor(0xff2b6ab4);
				setChioceItem(1);
				break;
		}
	
	}
		
		/**
		 * Unselected style for both labels: the accent value as background with white text, the
		 * reverse of the selected label.
		 */
		private void initColor() {
			tvProDte.setBackgroundColor(0xff2b6ab4);
			tvProDte.setTextColor(0xffffffff);
			tvInvRec.setBackgroundColor(0xff2b6ab4);
			tvInvRec.setTextColor(0xffffffff);
		}
}
