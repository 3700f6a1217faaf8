/*
 * Collects feedback text and an optional contact value and posts them to the feedback endpoint.
 * The back image finishes the screen. Submitting is refused with a toast when the feedback is
 * empty. Otherwise a progress dialog is shown, CommitRequest is queued, and the reply either
 * finishes the screen on a success status or shows an error toast.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements OnClickListener {
	private ImageView tvBack; // 返回
	private Button btn; // 提交信息
	private EditText mFeedBack;// 意见反馈
	private EditText mPhone;// 联系方式
	private RequestQueue mQueue;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		init();
	}

	private void init() {
		tvBack = (ImageView) findViewById(R.id.tv_feet_back);
		btn = (Button) findViewById(R.id.btn_feed_back);
		mFeedBack = (EditText) findViewById(R.id.feedback);
		mPhone = (EditText) findViewById(R.id.phone);

		tvBack.setOnClickListener(this);
		btn.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(this);
		mDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		mDialog.setMessage("意见提交中...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feet_back:
			finish();
			break;
		case R.id.btn_feed_back:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户输入的意见反馈并提交
	 */
	private void commit() {

		// Only a non-empty feedback text is sent. The contact field is not checked and is posted
		// as typed, even when empty.
		if (mFeedBack.getText() != null && mFeedBack.getText().length() > 0) {
			// The progress dialog is shown before queuing and dismissed in both the success and
			// the error listener.
			mDialog.show();
			StringRequest sRequest = new CommitRequest(
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							mDialog.dismiss();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String status = jsonObject.getString("status");
								// A status of "00000000" counts as success. A missing status key,
								// unparseable JSON or any other value reaches the catch block and
								// shows the same data error.
								if (status.equals("00000000")) {
									Toast.makeText(FeedBackActivity.this,
											"提交成功，感谢您的反馈", Toast.LENGTH_LONG)
											.show();
									finish();
								} else {
									// Throwing routes a non-success status into the same catch as
									// parse errors, so both show one message.
									throw new Exception();
								}
							} catch (Exception e) {
								Log.e("json", null, e);
								Toast.makeText(FeedBackActivity.this, "数据访问异常",
										Toast.LENGTH_LONG).show();
							}
							mDialog.dismiss();
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							Toast.makeText(FeedBackActivity.this, "服务器访问异常",
									Toast.LENGTH_LONG).show();
						}
					});
			mQueue.add(sRequest);
		} else {

			Toast.makeText(this, "意见反馈未填写", Toast.LENGTH_LONG).show();
		}
	}


/**
 * An inner class, so getParams reads the activity's two input fields at the moment Volley builds
 * the body, not when the request is constructed.
 */
class CommitRequest extends StringRequest {

	public CommitRequest(Listener<String> listener,
			ErrorListener errorListener) {
		// Method and URL are fixed here, so callers supply only the two listeners.
		super(Method.POST, Url.FEEDBACK_SAVE, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();
		map.put("contact", mPhone.getText().toString());
		map.put("feedback", mFeedBack.getText().toString());
		return map;
	}
}
}
