/*
 * An activity shown as a confirmation box. The "msg" extra supplies the text, and the cancel
 * button appears only when the "cancel" extra is true.
 */
package com.mibezo.app4w.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;

/**
 * 对话框样式的提示页：确定返回 RESULT_OK（带回 "position"），取消返回 RESULT_CANCELED
 */
public class AlertDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        ((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.ok).setOnClickListener(this);
        View cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        cancel.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Echoes the caller's "position" extra so the caller can tell which item was
            // confirmed, or -1 when none was given. The cancel button is the only other listener
            // and yields RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", -1)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
