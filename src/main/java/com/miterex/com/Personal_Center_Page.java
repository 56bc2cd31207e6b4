/*
 * Personal center tab page that shows the logged-in user's email, name and avatar and opens the
 * download list, QR scanner, profile and password screens from its rows. Views and click listeners
 * are bound once in onCreate. The user fields are filled in onResume, so they are read from
 * MainPage.loginData again each time the page comes back to the front.
 */
package com.miterex.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevo.tabhostjar.BaseSubPage;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.qr.CaptureActivity;
import com.miterex.com.util.MyLog;

public class Personal_Center_Page extends BaseSubPage implements View.OnClickListener {

    private RelativeLayout personal_pswd_item_lay, personal_photo_item_lay,
            personal_down_item_lay, personal_down_item_next;
    private ImageView personal_img;
    private TextView personal_text_name, personal_text_nc;
    private ImageDownloader imageDownloader;
    private Button personal_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_view);
        imageDownloader = new ImageDownloader(this);
        personal_pswd_item_lay = (RelativeLayout) findViewById(R.id.personal_pswd_item_lay);
        personal_photo_item_lay = (RelativeLayout) findViewById(R.id.personal_photo_item_lay);
        personal_img = (ImageView) findViewById(R.id.personal_img);
        personal_text_name = (TextView) findViewById(R.id.personal_text_name);
        personal_text_nc = (TextView) findViewById(R.id.personal_text_nc);
        personal_down_item_lay = (RelativeLayout) findViewById(R.id.personal_down_item_lay);
        personal_qr = (Button) findViewById(R.id.personal_qr);

        personal_pswd_item_lay.setOnClickListener(this);

        personal_photo_item_lay.setOnClickListener(this);
        personal_down_item_lay.setOnClickListener(this);
        personal_qr.setOnClickListener(this);
    }

    /**
     * Refilling here instead of in onCreate means changes made to MainPage.loginData while another
     * screen was in front show up after returning.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Init();
    }

    /**
     * Each row starts its own screen. This page stays underneath, and onResume refreshes it on
     * return.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.personal_down_item_lay :
                startActivity(new Intent(Personal_Center_Page.this, MulitiDownLoadActivity.class));
                break;
            case R.id.personal_qr :
                startActivity(new Intent(Personal_Center_Page.this, CaptureActivity.class));
                break;
            case R.id.personal_photo_item_lay :
                startActivity(new Intent(Personal_Center_Page.this, UserProfilePage.class));
                break;
            case R.id.personal_pswd_item_lay :
                startActivity(new Intent(Personal_Center_Page.this, ChangePswdPage.class));
                break;
            default :

                break;
        }
    }

    /**
     * The email goes into personal_text_name and the user's name into personal_text_nc. The avatar
     * is fetched by ImageDownloader from the stored head image address.
     */
    private void Init() {

        // 登录信息显示
        MyLog.d("dayin MainPage.loginData = " + MainPage.loginData.toString());
        personal_text_name.setText(MainPage.loginData.getEmail());
        personal_text_nc.setText(MainPage.loginData.getName());
        imageDownloader.download(MainPage.loginData.getHead_img(), personal_img, 0);
    }
}
