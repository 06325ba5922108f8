/*
 * Account hub screen whose four entries lead to the withdrawal, recharge, transfer and deal list
 * screens, each opened by passing its class to the base class's overlay. The status bar is tinted
 * with the title bar colour, and going back plays a slide animation.
 */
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

    private TextView moneyOut_tv;
    private TextView recharge_tv;
    private TextView transfer_tv;
    private TextView dealList_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_layout);

        // A translucent status bar is requested only from KitKat on, where the tint manager can
        // colour the area behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_bar_color);

        ((TextView) findViewById(cn.smssdk.R.id.header_title)).setText("我的账户");

        // Listeners are bound once per creation, unlike the withdrawal screen, which rebinds them
        // on each resume.
        initView();
    }

    private void initView() {
        // account1 to account4 map, in order, to withdrawal, recharge, transfer and deal list.
        moneyOut_tv = (TextView) findViewById(R.id.account1);
        moneyOut_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(MoneyOutActivity.class);
            }
        });

        recharge_tv = (TextView) findViewById(R.id.account2);
        recharge_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(JARPayActivity.class);
            }
        });

        transfer_tv = (TextView) findViewById(R.id.account3);
        transfer_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay(TransferActivity.class);
            }
        });

        dealList_tv = (TextView) findViewById(R.id.account4);
        dealList_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                overlay(DealListActivity.class);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The slide animation is applied after the base back handling closes the screen.
        super.onBackPressed();
        overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
                cn.smssdk.R.anim.slide_out_right);
    }
}
