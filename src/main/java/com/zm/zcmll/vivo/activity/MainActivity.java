/*
 * Hosts an Egret native game player in a full-screen view, starts the vivo account and ad SDKs,
 * and relays messages between the game's JavaScript and those SDKs. onCreate configures the player
 * and registers its JS-facing interfaces, then initializes the player, sets the view and starts
 * the SDKs. The game sends JSON through "sendToNative", and the handler dispatches on its event
 * field to login, version lookup or the reward video screen. Replies go out through SendToJS,
 * which joins an event name and a payload with "|". The static nativeStatic field lets
 * UnifiedRewardVideoActivity send its results to the same player.
 */
package com.zm.zcmll.vivo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zm.zcmll.vivo.R;
import com.zm.zcmll.vivo.Settings;
import com.zm.zcmll.vivo.utils.PhoneCheckUtils;

import java.io.File;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {


    /**
     * Player owned by this activity; the lifecycle methods and SendToJS all go through it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * UnifiedRewardVideoActivity calls callExternalInterface on this directly. It stays null when
     * the GL check fails, because it is assigned only after that check.
     */
    public  static EgretNativeAndroid nativeStatic;
    private final String TAG ="MainActivity";
    /**
     * Set by a successful login. Once it is non-null, a "Login" request is answered from it
     * without calling the SDK again, and logout does not clear it.
     */
    private String vivo_openId = null;//vivo唯一标示
    /**
     * Keeps Login from registering a callback and starting a login while one is already running.
     * Logout and cancel reset it; success leaves it true.
     */
    private boolean isLogining=false ;//vivo正在登陆中
    /**
     * Set only by the ad SDK's success callback. Until then, an "AD" request with params "1" runs
     * InitAD again instead of opening the video.
     */
    private boolean adSDkInit =false;//AD SDK初始化
    /** 是否全面屏（刘海屏） */
    private boolean isLiuHai =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        nativeAndroid = new EgretNativeAndroid(this);


        // Without GLES 2.0 the method stops before any configuration, so no content view is set
        // and neither SDK is started.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeStatic=nativeAndroid;
        /**
         * Set option of your app.
         * */

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;

        isLiuHai = PhoneCheckUtils.hasNotchInScreen(this);
        // useCutout becomes true only on Android 9 (API 28) or later, and only when
        // PhoneCheckUtils reports a notch. Every other case sets it to false explicitly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if(isLiuHai){
                nativeAndroid.config.useCutout = true;//刘海屏
            }else {
                nativeAndroid.config.useCutout =false;//非刘海屏
            }
        } else {
            nativeAndroid.config.useCutout =false;//低于安卓9
        }



        // The JS interfaces are registered here, before initialize is called on the player.
        setExternalInterfaces();
        Context context = getApplicationContext();
        // Builds the external files dir plus "/update1/http/com.zm.zcmll/", then the platform
        // string resource and a trailing "/". For example, with platform "p" the path ends in
        // ".../update1/http/com.zm.zcmll/p/".
        nativeAndroid.config.preloadPath = context.getExternalFilesDir(null).getPath() + File.separator + "update1" + File.separator + "http" + File.separator + "com.zm.zcmll" + "/"+  getString(R.string.platform) +"/";


        /**
         * !!!IMPORTANT!!!
         * Replace the URL with your web site's address.
         * */
        if (!nativeAndroid.initialize("http://tool.egret-labs.org/Weiduan/game/index.html")) {
            // When initialization fails, the content view is never set and neither SDK is
            // initialized.
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());

        // The union SDK is started first. The ad SDK is started only if isVivoPhone passes.
        InitVIVO();
        if(isVivoPhone()){
            InitAD();
        }

    }

    /**adVivo初始化*/
    private void InitVIVO(){
        VivoUnionSDK.initSdk(this, Settings.appID,false);
    }

    private void InitAD() {


        // The custom controller tells the ad SDK it may not use phone state, Wi-Fi state, external
        // writes or location, and returns null for the IMEI and the location. It allows
        // personalized recommendation.
        VAdConfig adConfig = new VAdConfig.Builder().setMediaId(Settings.medialID).setDebug(false).setCustomController(
                new VCustomController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public VLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanPersonalRecommend() {
                        return true;
                    }
                }
        ).build();
        // Initialization reports back asynchronously. On failure the error is only logged and
        // adSDkInit stays false, so the next reward video request calls InitAD again.
        VivoAdManager.getInstance().init(getApplication(), adConfig, new VInitCallback() {
                    @Override
                    public void suceess() {
                        Log.d("SDKInit", "suceess");
                        adSDkInit =true;
                    }

                    @Override
                    public void failed(VivoAdError vivoAdError) {
                        Log.e("SDKInit", "failed: " + vivoAdError.toString());
                    }
                }
        );
    }

    private static boolean isVivoPhone(){
        return true;
    }

    /**登录账号*/
    private void Login(){

        // If a login is already running, a repeat request shows a toast only while no openId has
        // arrived yet. Otherwise it does nothing.
        if(!isLogining){
            isLogining=true;
            // A fresh callback is registered before every new login attempt, so results from
            // VivoUnionSDK.login reach this attempt's handlers.
            VivoUnionSDK.registerAccountCallback(this, new VivoAccountCallback() {
                @Override
                public void onVivoAccountLogin(String username, String openid, String authtoken) {
                    vivo_openId=openid;
                    // The game receives "LoginSuccess|<openId>" through SendToJS.
                    SendToJS("LoginSuccess",vivo_openId);
                }

                @Override
                public void onVivoAccountLogout(int code) {
                    // Logout and cancel clear isLogining, so the next "Login" message starts a new
                    // attempt.
                    Log.e("登录退出",""+code);
                    isLogining=false;
                }

                @Override
                public void onVivoAccountLoginCancel() {
                    Log.e("登录取消","");
                    isLogining=false;
                }
            });
            VivoUnionSDK.login(this);
        }else {
            if(vivo_openId ==null){
                Toast.makeText(this, "正在准备登录信息...", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /** get real name info from vivo */
    private void GetRealNameInfo(){
        VivoUnionSDK.getRealNameInfo(this, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean realName, int age) {
            }

            @Override
            public void onGetRealNameInfoFailed() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player pause and resume follow the activity lifecycle.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super is not called, so default back handling does not run and the SDK
        // exit dialog decides instead. Confirming stops the player, finishes the activity and ends
        // the process with System.exit(0). Cancelling leaves everything as it was.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            //exit
            VivoUnionSDK.exit(this, new VivoExitCallback() {
                @Override
                public void onExitConfirm() {
                    nativeAndroid.exitGame();
                    finish();
                    System.exit(0);
                }
                @Override
                public void onExitCancel() {
                }
            });

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void setExternalInterfaces() {
        // Expects JSON with string fields platform, event and params, and acts only when platform
        // is "2". A missing field or malformed JSON throws JSONException, which is printed, and
        // the message is dropped. Example: {"platform":"2","event":"AD","params":"1"} opens the
        // reward video once the ad SDK is ready.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                JSONObject obj;
                try
                {
                    obj = new JSONObject(message);

                    String platform = obj.getString("platform");
                    String event = obj.getString("event");
                    String params = obj.getString("params");

                    if(platform.equals("2")){
                        switch (event){
                            case "Login" :
                                // With no openId yet a login starts. Otherwise the cached openId
                                // is sent straight back.
                                if(vivo_openId ==null){
                                    Login();
                                }else {
                                    SendToJS("LoginSuccess",vivo_openId);
                                }
                                break;

                            case "GameVersion" :
                                SharedPreferences sharedPreferences = getSharedPreferences("share", Context.MODE_PRIVATE);
                                // Reads key "gameVersion" from the "share" preferences. When it
                                // was never stored, the reply is "GameVersion|1.0.0".
                                String gameVersion = sharedPreferences.getString("gameVersion", "1.0.0");
                                SendToJS("GameVersion", gameVersion);
                                break;

                            case "AD" :
                                // "0" only logs and "1" requests the reward video. Any other value
                                // is ignored without a reply.
                                switch (params){
                                    case "0" :
                                        Log.v("打开广告", "None");
                                        break;
                                    case "1" :
                                        Log.v("打开广告", "打开激励视频广告");
                                        // When the SDK is not ready, InitAD runs again and the
                                        // game gets no reply. The video opens only on a later "AD"
                                        // request made after initialization succeeded.
                                        if(adSDkInit){
                                            Intent intent = new Intent(MainActivity.this, UnifiedRewardVideoActivity.class);
                                            startActivity(intent);
                                        }else {
                                            if(isVivoPhone()){
                                                InitAD();
                                            }else {
                                                SendToJS("TipShow","当前广告功能正在开发中...");
                                            }
                                        }
                                        break;
                                }
                                break;


                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
        // Player state, error and JS error callbacks are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Sends a single string "EVENT|msg" to the game's "sendToJS" interface. For example,
     * SendToJS("LoginSuccess","abc") sends "LoginSuccess|abc"; a null msg is concatenated as
     * "null".
     */
    public void SendToJS(String EVENT,String msg) {
        Log.v("发送消息给JS", EVENT+"|"+msg);
        nativeAndroid.callExternalInterface("sendToJS", EVENT+"|"+msg);
    }


}
