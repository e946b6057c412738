/*
 * Gates the launch screen behind a privacy text that must be accepted once. Acceptance is stored
 * as "isPrivacy" in the "share" preferences; when it is already set, the activity finishes and
 * starts LaunchActivity without showing anything. Otherwise the text is shown with agree and
 * disagree buttons: agree stores the flag and moves on, while disagree only finishes. Touch
 * handling scales the buttons while they are pressed. On every create, closeAndroidPDialog also
 * uses reflection to set ActivityThread's mHiddenApiWarningShown flag.
 */
package com.zm.zcmll.vivo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zm.zcmll.vivo.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class YSWordActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
    private Context mContext;
    private Button btn_Agree;
    private Button btn_DisAgree;
    /**
     * Makes sure that repeated taps on agree write the flag and start LaunchActivity only once.
     */
    private boolean isClose = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        boolean readPrivacy = sharedPreferences.getBoolean("isPrivacy", false);
        // On the accepted path no layout is set and the button fields stay null; the activity only
        // forwards to LaunchActivity.
        if (readPrivacy){
            finish();
            startActivity(new Intent(YSWordActivity.this, LaunchActivity.class));
        }else {
            setContentView(R.layout.activity_main);
            btn_Agree = findViewById(R.id.btn_agree);
            btn_Agree.setOnTouchListener(this);
            btn_Agree.setOnClickListener(this);
            btn_DisAgree = findViewById(R.id.btn_disagree);
            btn_DisAgree.setOnTouchListener(this);
            btn_DisAgree.setOnClickListener(this);
            // Both buttons get touch and click listeners. Because onTouch returns false, the click
            // still fires after the scaling.
            init();
        }
        closeAndroidPDialog();
    }

    private void init(){
        TextView tv_Content = findViewById(R.id.tv_content);
        // The four privacy strings are joined in order from 1 to 4 with no separator between them.
        String content = "";
        content+=getString(R.string.Privacy1);
        content+=getString(R.string.Privacy2);
        content+=getString(R.string.Privacy3);
        content+=getString(R.string.Privacy4);
        tv_Content.setText(content);
        ScrollView sv = findViewById(R.id.sv);
        // Starts the reader at the top of the text.
        sv.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int id = v.getId();
        // Buttons are matched by ids looked up by name at runtime through getResId, while onTouch
        // compares against R.id constants.
        if(id == getResId("btn_disagree", "id")){
            // Nothing is stored here, so the privacy text appears again the next time this
            // activity is created.
            finish();
        }
        if(id == getResId("btn_agree", "id")){
            if(!isClose) {
                isClose =true;
                editor.putBoolean("isPrivacy", true);
                // commit writes synchronously, so the flag is stored before LaunchActivity starts.
                editor.commit();
                finish();
                startActivity(new Intent(YSWordActivity.this, LaunchActivity.class));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A button shrinks to 0.75 scale when pressed and settles at 0.8 when released.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(v.getId() == R.id.btn_agree){
                    btn_Agree.setScaleX(0.75f);
                    btn_Agree.setScaleY(0.75f);
                }else if(v.getId() == R.id.btn_disagree){
                    btn_DisAgree.setScaleX(0.75f);
                    btn_DisAgree.setScaleY(0.75f);
                }
                break;

            case MotionEvent.ACTION_UP:
                if(v.getId() == R.id.btn_agree){
                    btn_Agree.setScaleX(0.8f);
                    btn_Agree.setScaleY(0.8f);
                }else if(v.getId() == R.id.btn_disagree){
                    btn_DisAgree.setScaleX(0.8f);
                    btn_DisAgree.setScaleY(0.8f);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the button itself, so its click handling still runs.
        return false;
    }

    /**
     * 获取资源ID
     * @param name 资源名
     * @param defType 类型
     * @return 资源ID
     */
    public int getResId(String name, String defType) {
        // getIdentifier returns 0 when no resource of that name and type exists, and 0 matches no
        // view id checked in onClick.
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 关闭9.0弹窗
     */
    private void closeAndroidPDialog() {
        // The two steps have separate try blocks, so a failure in the first is printed and the
        // second still runs.
        try {
            // Looks up PackageParser$Package's String constructor and marks it accessible. A
            // missing class or constructor throws, which is printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread method and
            // sets its mHiddenApiWarningShown field to true. Any reflection failure is printed and
            // ignored.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
