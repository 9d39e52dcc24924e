/*
 * Text editor launched for a result. The int extra "type" picks the title, hint, input filter and
 * character limit, and the string extra "content" pre-fills the field. For limited types, setLimit
 * attaches a watcher that keeps the count view showing the characters left. Confirming returns the
 * trimmed text as extra "msg" with RESULT_OK, except that type 3 refuses an empty value;
 * cancelling just finishes.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText;
	/**
	 * Handled values are 3, 4, 5, 6, 7, 8 and 11; any other value, including the default 0, leaves
	 * the field unconfigured.
	 */
	private int type;
    private String content;
    private TextView count;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Latest text seen by onTextChanged, compared with maxLength in afterTextChanged.
	 */
	private CharSequence temp;
	/**
	 * Stays 0 for type 7 and for unhandled types, which never call setLimit.
	 */
	private int maxLength;
	private TextView tv_title;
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
		if(content!= null){
			editText.setText(""+content);
		}
		count = (TextView) findViewById(R.id.count);
		// Re-setting the text and then selecting all of it lets the first keystroke replace the
		// pre-filled value.
		editText.setText(editText.getText().toString());
		editText.selectAll();

		// Each limited case assigns maxLength before calling setLimit, because setLimit computes
		// the initial remaining count from it; the LengthFilter uses the same number.
		switch (type) {

		case 3:
			editText.setHint("最多8个字");
			editText.setSingleLine(true);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8)  });
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("昵称");
			maxLength = 8;
			count.setText("8");
			setLimit();
			break;
		case 4:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("最多240个字");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(240)  });
			tv_title.setText("业务介绍");
			maxLength = 240;
			count.setText("240");
			setLimit();
			break;
		case 5:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("请填写准确、详细的店名");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60)  });
			tv_title.setText("门店名称");
			maxLength = 60;
			count.setText("60");
			setLimit();
			break;
		case 6:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("填写准确、详细的地址，客户才能找得到你哦");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80)  });
			tv_title.setText("门店地址");
			maxLength = 80;
			count.setText("80");
			setLimit();
			break;
		case 7:
			// Phone input gets a 1000-character filter but no counter, so count keeps whatever the
			// layout shows.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000)  });
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("电话号码");
			break;
		case 8:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setHint("请输入工号");
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			tv_title.setText("工号");
			maxLength = 10;
			count.setText("10");
			setLimit();
			break;
		case 11:
			editText.setBackgroundResource(R.drawable.group_edite_bg);
			editText.setHint("最多200字");
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200)  });
			tv_title.setText("个人介绍");
			maxLength = 200;
			count.setText("200");
			setLimit();
			break;
		default:
			break;
		}
		findViewById(R.id.modify_exist).setOnClickListener(this);
		findViewById(R.id.modify_ok).setOnClickListener(this);
	}

	
	
	/**
	 * Initial count example: maxLength 8 with "abc" pre-filled shows 5. Each call adds another
	 * watcher, so it runs once per activity from the chosen case.
	 */
	private void setLimit() {
		count.setText("" + (maxLength - editText.getText().length()));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the counter follows both typing and deletion.
				int number = maxLength - s.length();
				count.setText("" + number);
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// If the text exceeds the limit, this removes from one before the selection start
				// up to the selection end. It then writes the text back and puts the cursor at the
				// old selection end.
				if (temp.length() > maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_ok:
			Intent intent = new Intent();
			// A nickname that is blank after trimming shows a toast and keeps the screen open with
			// no result set.
			if(type == 3 && TextUtils.isEmpty(editText.getText().toString().trim())){
				Toast.makeText(JcjApp.getInstance(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			intent.putExtra("msg", editText.getText().toString().trim());
			// There is no break here: after the result is set, control falls through to finish().
			setResult(RESULT_OK, intent);
		case R.id.modify_exist:
			finish();
			break;
		}
	}
}
