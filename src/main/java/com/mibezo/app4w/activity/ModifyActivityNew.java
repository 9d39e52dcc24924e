/*
 * Launch-for-result editor taking the same "type" and "content" extras as ModifyActivity, without
 * a remaining-characters counter. The type only sets the title, hint, input type and a
 * LengthFilter. Confirming returns the trimmed text as "msg" with RESULT_OK, a blank type-3
 * nickname is rejected with a toast, and cancelling finishes without a result.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;

public class ModifyActivityNew extends BaseActivity implements View.OnClickListener {
	EditText editText;
	int type;
	TextView tv_title;
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		tv_title = (TextView) findViewById(R.id.tv_title);
		this.editText = (EditText) findViewById(R.id.edite_msg);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		type = getIntent().getIntExtra("type", 0);
		content = getIntent().getStringExtra("content");
		if(content != null){
			editText.setText(""+content);
		}
		
		// Re-applying the text and selecting all of it lets typing replace the pre-filled value.
		editText.setText(editText.getText().toString());
		editText.selectAll();

		findViewById(R.id.modify_exist).setOnClickListener(this);
		findViewById(R.id.modify_ok).setOnClickListener(this);
		
		// Handled types are 3 to 8. Type 7 switches to phone input with no length filter, and type
		// 8 caps input at 10 characters without changing the input type.
		switch (type) {

		case 3:
			editText.setHint("最多8个字");
			editText.setSingleLine(true);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("昵称");
			break;
		case 4:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("最多240个字");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(240) });
			tv_title.setText("业务介绍");
			break;
		case 5:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("最多60个字");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
			tv_title.setText("门店名称");
			break;
		case 6:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("最多80个字");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
			tv_title.setText("门店地址");
			break;
		case 7:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("电话号码");
			break;
		case 8:
			editText.setHint("请输入工号");
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("工号");
			break;
			
		
		default:
			break;
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_ok:
			Intent intent = new Intent();
			// Only type 3 checks for an empty value.
			if(type == 3 && TextUtils.isEmpty(editText.getText().toString().trim())){
				Toast.makeText(JcjApp.getInstance(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			intent.putExtra("msg", editText.getText().toString().trim());
			// Falls through to finish() once the result is set.
			setResult(RESULT_OK, intent);
		case R.id.modify_exist:
			finish();
			break;
		}
	}
}
