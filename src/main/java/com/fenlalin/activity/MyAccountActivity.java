package com.fenlalin.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 我的账户
 *
 */
public class MyAccountActivity extends BaseActivity {

    private TextView account1;
    private TextView account2;
    private TextView account3;
    private TextView account4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_layout);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_bar_color);

        ((TextView) findViewById(cn.smssdk.R.id.header_title)).setText("我的账户");

        initView();
    }

    private void initView() {
        account1 = (TextView) findViewById(R.id.account1);
        account1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(MoneyOutActivity.class);
            }
        });

        account2 = (TextView) findViewById(R.id.account2);
        account2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(JARPayActivity.class);
            }
        });

        account3 = (TextView) findViewById(R.id.account3);
        account3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(TransferActivity.class);
            }
        });

        account4 = (TextView) findViewById(R.id.account4);
        account4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                overlay(DealListActivity.class);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
                cn.smssdk.R.anim.slide_out_right);
    }
}
