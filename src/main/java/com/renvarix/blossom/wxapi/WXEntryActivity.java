/*
 * Receives callbacks and deep links from WeChat and turns them into app navigation or a login.
 * When launched from a link whose URI carries an encrypted "data" query parameter, or from a
 * WeChat "show message" request, it decrypts a JSON payload and opens HomeActivity on the item its
 * "type" names. When WeChat returns a successful authorization, it reads the location first if GPS
 * is on, then posts the auth code, plus any location obtained, to the login endpoint. The location
 * fields are shared state: the location listener writes them and wechatLogin reads them.
 */
package com.renvarix.blossom.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvarix.blossom.base.BaseActivity;
import com.renvarix.blossom.ui.home.activity.HomeActivity;
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean;
import com.renvarix.blossom.ui.splash.bean.LoginResponseBean;
import com.renvarix.blossom.utils.AesUtil;
import com.renvarix.blossom.utils.GPSUtils;
import com.renvarix.blossom.utils.SharedPreferencesUtil;
import com.renvarix.blossom.utils.UserUtil;
import com.renvarix.blossom.view.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.RxHttp;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    /**
     * Location defaults are 0.0 and empty strings; wechatLogin treats "all still default" as "no
     * location known".
     */
    Double longitude=0.0;
    Double latitude=0.0;
    String city="";
    String cityCode="";
    String district="";
    String adCode="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check WeChat's signature; APP_ID must match the one
        // used to register with WeChat.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // handleIntent dispatches to onReq or onResp when the intent came from WeChat, before the
        // link URI is examined below.
        api.handleIntent(getIntent(), this);


        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        // The activity finishes here only on the link path; without a URI it stays open until an
        // SDK callback finishes it.
        if (null != uri) {



            // Escaping before parsing keeps literal '%' and '+' in the encrypted value from being
            // altered when getQueryParameter decodes the query.
            String querys = encodeUrl(uri.toString());


            Uri uri1 = Uri.parse(querys);

            String data = uri1.getQueryParameter("data");



            // If decryption yields an empty string, routing is skipped but the activity still
            // finishes below.
            String json=AesUtil.getInstance().decrypt(data);






            if (!TextUtils.isEmpty(json)){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.getString("type");
                    // An unknown type opens nothing; a missing key throws JSONException, which is
                    // caught, and the activity still finishes.
                    switch (type){
                        case "spu":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "service")
                                    .putExtra("spuId", jsonObject.getString("spuId")));
                            break;
                        // The shared payload carries the user as "userId" (PersonalHomeActivity).
                        case "user":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "postUser")
                                    .putExtra("postUserId", Integer.parseInt(jsonObject.getString("userId"))));
                            break;
                        case "post":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "post")
                                    .putExtra("postId", Integer.parseInt(jsonObject.getString("postId"))));
                            break;
                        default:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            finish();
        }
    }



    /**
     * Starts a location request that triggers the login from its callback, so wechatLogin runs
     * only once a location result arrives.
     */
    private void initLocation(String code){
        AMapLocationClient mLocationClient = new AMapLocationClient(WXEntryActivity.this);

        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocation -> {
            if ( aMapLocation!= null) {

                longitude=aMapLocation.getLongitude();//获取经度

                latitude=aMapLocation.getLatitude();//获取纬度
                city=aMapLocation.getCity();
                cityCode=aMapLocation.getCityCode();
                district=aMapLocation.getDistrict();
                adCode=aMapLocation.getAdCode();
            }
            // Login proceeds even when the result is null, using the default fields; stopping
            // right after makes the request one-shot.
            wechatLogin(code);
            mLocationClient.stopLocation();
        });
        mLocationClient.startLocation();
    }
    /**
     * Percent-escapes '%', '+' and space, with '%' first so the '%' added by later steps is not
     * escaped again. For example, "a%b+c d" becomes "a%25b%2Bc%20d"; doing '+' first would turn
     * "%2B" into "%252B".
     */
    private String encodeUrl(String encode) {
        if (encode.contains("%")) {
            encode = encode.replace("%", "%25");
        }
        if (encode.contains("+")) {
            encode = encode.replace("+", "%2B");
        }
        if (encode.contains(" ")) {
            encode = encode.replace(" ", "%20");
        }
        return encode;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);


    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Only "show message" requests are handled; any other request leaves the activity open.
        if (req.getType()==ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {

            ShowMessageFromWX.Req  shareReq = (ShowMessageFromWX.Req)req;
            WXMediaMessage msg = shareReq.message;
            String data = msg.messageExt;
            Log.d("req", String.valueOf(data));

            // The encrypted payload arrives in messageExt and is routed the same way as on the
            // link path in onCreate.
            String json=AesUtil.getInstance().decrypt(data);

            if (!TextUtils.isEmpty(json)){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.getString("type");
                    switch (type){
                        case "spu":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "service")
                                    .putExtra("spuId", jsonObject.getString("spuId")));
                            break;
                        case "user":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "postUser")
                                    .putExtra("userId", Integer.parseInt(jsonObject.getString("userId"))));
                            break;
                        case "post":
                            startActivity(new Intent(this, HomeActivity.class)
                                    .putExtra("where", "post")
                                    .putExtra("postId", Integer.parseInt(jsonObject.getString("postId"))));
                            break;
                        default:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            finish();
        }



    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // Every response type other than a share result is treated as an authorization result and
        // cast to SendAuth.Resp.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode==0){
                SendAuth.Resp resps = (SendAuth.Resp)resp;
                if (resps != null) {
                    String code = resps.code;

                    // With GPS on, the login waits for a location fix; otherwise it is sent at
                    // once with the default location fields.
                    if (GPSUtils.isOPen(this)) {
                        initLocation(code);
                    }else {
                        wechatLogin(code);
                    }
                }else {
                    finish();
                }



            }else {
                finish();
            }
        } else {



            // Switch case order has no effect, so listing default first still matches only codes
            // other than the two named ones.
            switch (resp.errCode) {
                default:
                    ToastUtil.showToast(this,"分享失败");
                    finish();

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.showToast(this,"取消分享");
                    finish();

                    break;
                case BaseResp.ErrCode.ERR_OK:
                    finish();

                    break;
            }
        }
    }
    /**
     * Sends the auth code to the server, stores the decrypted user and token on success, and
     * finishes the activity only then.
     */
    private void wechatLogin(String code) {
        showProgressDialog("请稍候");

        Map<String, Object> map1=new HashMap<>();
        map1.put("code",code);

        // The location is included if any one field differs from its default. For example,
        // latitude 0.0 with city "X" still sends all six fields.
        if (latitude!=0.0||
                longitude!=0.0||
                !TextUtils.isEmpty(city)||
                !TextUtils.isEmpty(cityCode)||
                !TextUtils.isEmpty(district)||
                !TextUtils.isEmpty(adCode)){
            map1.put("latitude",latitude);
            map1.put("longitude",longitude);
            map1.put("city",city);
            map1.put("cityCode",cityCode);
            map1.put("district",district);
            map1.put("adCode",adCode);
        }

        JSONObject jsonObject=new JSONObject(map1);
        RxHttp.postJson("/app/user/wechatLogin_v104")
                .addAll(jsonObject.toString())
                .asClass(LoginResponseBean.class)
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
                .subscribe(r -> {
                    // A code of 1 means success; the data field is AES-encrypted JSON that Gson
                    // maps to the user bean.
                    if (r.getCode() == 1) {

                        String decrypt = AesUtil.getInstance().decrypt(r.getData());
                        Gson gson=new Gson();
                        WechatLoginBean.DataBean dataBean=gson.fromJson(decrypt, WechatLoginBean.DataBean.class);
                        UserUtil.setUser(dataBean, this, true);
                        SharedPreferencesUtil.putString(this, "token", dataBean.getToken());

                        finish();
                    } else {
                        // On a non-success code, the server message is shown and the activity
                        // stays open.
                        ToastUtil.showToast(this, r.getMessage());

                    }
                    hideProgressDialog();
                }, throwable -> {
                    // On a network or parsing error, the dialog is hidden and the exception
                    // message is shown; the activity is not finished.
                    hideProgressDialog();
                    ToastUtil.showToast(this,throwable.getMessage());
                });

    }

}
