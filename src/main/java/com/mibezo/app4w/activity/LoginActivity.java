/*
 * Shows the login screen and checks the password locally before calling HttpHelper.login. The
 * account and password fields are pre-filled from Session's stored user info. The static
 * isLogining flag ignores OK taps while it is true, and the static instance field exposes the
 * running screen to other code. Pressing back sends a "com.mibezo.toHome" broadcast and closes the
 * screen.
 */
package com.mibezo.app4w.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.Session;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText account;
    private EditText pwd;
    private boolean isHome;
    /**
     * This class only ever sets the flag to true; while it is true, taps on OK do nothing.
     */
    public static boolean isLogining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mSharedPreferences = getSharedPreferences("mibezo", Context.MODE_PRIVATE);
        // Static reference to the latest created login screen, reachable from other classes.
        instance = this;
        isHome = getIntent().getBooleanExtra("isHome", false);

        account = (EditText) findViewById(R.id.account);
        pwd = (EditText) findViewById(R.id.pwd);

        // Index 0 is used as the account name and index 1 as the password; empty entries leave the
        // fields blank.
        String[] userInfo = Session.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo[0])) {
            account.setText(userInfo[0]);
        }
        if (!TextUtils.isEmpty(userInfo[1])) {
            pwd.setText(userInfo[1]);
        }

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.regist_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            if (!isLogining) {
                login();
            }
            break;
        case R.id.regist_button:
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            break;
        case R.id.forget:
            Intent i2 = new Intent(this, RegisterActivity.class);
            // Opens the same screen as registration, told apart only by the "forget" extra.
            i2.putExtra("forget", true);
            startActivity(i2);
            break;
        }
    }

    /**
     * Same action as the regist_button case; its signature fits a layout onClick attribute.
     */
    public void register(View v) {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }

    private void login() {
        String username = account.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(LoginActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
        } else {
            String password = pwd.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                // Allows 6 to 18 characters, none in the CJK range U+4E00 to U+9FA5.
                String regex = ("^[^\u4e00-\u9fa5]{6,18}$");
                if (Pattern.matches(regex, password)) {
                    // Also requires the first and last characters not to be whitespace. For
                    // example, " abcdef" passes the first pattern but fails this one.
                    String regex1 = "^\\S+[^\u4e00-\u9fa5]{4,17}\\S+$";
                    if (Pattern.matches(regex1, password)) {

                        // Set before the request so that taps made while it runs are ignored.
                        isLogining = true;
                        HttpHelper.login(username, password, mSharedPreferences, this);
                    } else {
                        Toast.makeText(LoginActivity.this, "您输入的密码格式不正确！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "不能输入中文字符！", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    public static LoginActivity instance;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onBackPressed() {
        // Sends the toHome broadcast before closing, instead of only going back.
        Intent intent = new Intent("com.mibezo.toHome");
        sendBroadcast(intent);
        finish();
    }
}
