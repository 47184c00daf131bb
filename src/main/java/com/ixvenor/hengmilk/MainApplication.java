/*
 * Sets up process-wide state when the app starts: push messaging, an image loader with shared
 * display options, and one AsyncHttpClient that other code reaches through static fields, e.g.
 * FragmentMainActivity's version check. All fields are static, so their values live for the whole
 * process and any class can see them.
 */
package com.ixvenor.hengmilk;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MainApplication extends Application {

    public static ImageLoader imageLoader;

    public static AsyncHttpClient client;

    /**
     * Both start empty, and nothing in this class sets them later.
     */
    public static String Token = "";
    public static String userName = "";
    public static DisplayImageOptions options;

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        //极光推送
        JPushInterface.setDebugMode(Constant.JPUSH_LOG);
        JPushInterface.init(this);

        //图片缓存
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mContext.getResources().getDrawable(R.drawable.default_pic)) // 在加载中显示图片
                .showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.default_pic)) // 图片地址为空时显示图片
                .showImageOnFail(mContext.getResources().getDrawable(R.drawable.default_pic))// 在加载失败时显示图片
                .cacheInMemory(true)// 启用内存缓存
                .cacheOnDisc(true) // 启用外部SD卡缓存
                .considerExifParams(true) // 启用EXIF
                .displayer(DefaultConfigurationFactory.createBitmapDisplayer()).build();// 创建配置过的DisplayImageOption对象
        // The loader must be initialised before any display call; Application.onCreate runs before
        // any activity, so callers find it ready.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        //网络请求框架初始化
        if (client == null) {
            client = new AsyncHttpClient() {
                @Override
                protected void sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
                    //每个请求用自己的上下文（父上下文为客户端的），同时发出的请求不会读到别人的连接
                    super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // The timeout is in milliseconds, so this is 30 seconds.
            client.setTimeout(30000);
            // Every request sends the token header, here with an empty value.
            client.addHeader(Constant.TOKEN_KEY, "");
        }
    }

    /**
     * Returns the application context, which is null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cancels requests tied to the application context, interrupting running ones, and drops
        // the client so the next onCreate would build a new one.
        if (client != null) {
            client.cancelRequests(mContext, true);
            client = null;
        }
    }
}
