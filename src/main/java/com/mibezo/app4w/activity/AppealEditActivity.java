/*
 * Single-line editor that reuses the activity_modify layout, opens with the keyboard shown and the
 * text selected, and returns the trimmed input as "msg" with RESULT_OK.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;

public class AppealEditActivity extends BaseActivity implements View.OnClickListener{
	EditText editText;
	String content;
	int type;
	TextView tv_title;
	@Override
  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_modify);
	    tv_title = (TextView) findViewById(R.id.tv_title);
	    editText = (EditText)findViewById(R.id.edite_msg);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    // Selecting all of the text lets typing replace it at once.
	    editText.setText(editText.getText().toString());
	    editText.selectAll();
		editText.setBackgroundResource(R.drawable.group_edite_bg);
	    
	    findViewById(R.id.modify_exist).setOnClickListener(this);
	    findViewById(R.id.modify_ok).setOnClickListener(this);
  }
	
	
	@Override
  public void onClick(View v) {
	  switch(v.getId()){
	  // Closing without setResult gives the caller RESULT_CANCELED.
	  case R.id.modify_exist:
		  finish();
		  break;
	  case R.id.modify_ok:
		  Intent intent = new Intent();
		  // Blank input is refused with a toast only when type is 3; for other values even an
		  // empty string is returned.
		  if (type == 3) {
			  if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				Toast.makeText(JcjApp.getInstance(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
		  }
		  intent.putExtra("msg", editText.getText().toString().trim());
		  setResult(RESULT_OK, intent);
		  finish();
		  break;
	  }
  }
}
