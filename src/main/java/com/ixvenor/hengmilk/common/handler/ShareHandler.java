/*
 * Shows a bottom-anchored, full-width dialog with a grid of share targets and sends a webpage
 * share through ShareSDK to the chosen platform. getInstance must run first: it stores the
 * Activity in the static sContext, starts the SDK and loads the grid labels into shareText.
 * createShareDialog and both share methods read that shared state. A grid click maps its position
 * to shareWeixinFriend or shareWeixinMoments and then closes the dialog. Each share method builds
 * the same parameters and reports success or error with a toast from its listener.
 */
package com.ixvenor.hengmilk.common.handler;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareHandler {
	/**
	 * Number of grid cells built. SHARE_DRAWABLE_ICON and the share_platform string array must
	 * each hold at least this many entries, since the same loop counter indexes both.
	 */
	private static final int SHARE_COUNT = 2;
    private static final int[] SHARE_DRAWABLE_ICON = {
    		R.drawable.btn_weixin_hy, R.drawable.btn_weixin_pyq 
    	};
    /**
     * Filled by getInstance, so it stays null until that method has been called once.
     */
    private static String[] shareText = null;
    static Activity sContext = null;
    private static final ShareHandler instance = new ShareHandler();
    private ShareHandler(){}
    
    /**
     * 获取分享的单例对象
     * @param context
     * @return
     */
    public static ShareHandler getInstance(Activity context) {
    	// Each call replaces the Activity used by every later dialog, toast and platform lookup,
    	// so call it from the Activity that will show the dialog.
    	sContext = context;
    	ShareSDK.initSDK(sContext);
    	shareText = sContext.getResources().getStringArray(R.array.share_platform);
    	return instance;
    }
    public void createShareDialog(final String title, final String content, final String picSrc, String filePath) {
    	final Dialog shareDialog = new Dialog(sContext, R.style.add_dialog);
    	shareDialog.setContentView(R.layout.activity_build_detail_share_dialog);
    	GridView shareGridView = (GridView) shareDialog.findViewById(R.id.gv_share);
    	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		// Each map becomes one grid cell, and its index i is the position later passed to
		// onItemClick.
		for (int i = 0; i < SHARE_COUNT; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", SHARE_DRAWABLE_ICON[i]);
			map.put("txt", shareText[i]);
			listItems.add(map);
		}
		// Keys pair by order with the view ids below: "image" fills iv_share and "txt" fills
		// tv_share.
		String[] from = {"image", "txt"};
		SimpleAdapter adapter = new SimpleAdapter(sContext,listItems,
				R.layout.item_gridview_share,from,new int[]{R.id.iv_share,R.id.tv_share});
		shareGridView.setAdapter(adapter);
		
		Window window = shareDialog.getWindow();  
	    window.setGravity(Gravity.BOTTOM);  
	    WindowManager m = sContext.getWindowManager();  
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	    WindowManager.LayoutParams p = shareDialog.getWindow().getAttributes();  //获取对话框当前的参数值  
	   
	    // Makes the dialog as wide as the screen; with the bottom gravity it sits as a strip along
	    // the bottom edge.
	    p.width = d.getWidth(); //宽度设置为屏幕  
	    shareDialog.getWindow().setAttributes(p);     //设置生效  
	    shareDialog.show();
		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The position equals the listItems index, so 0 is the first icon and 1 the
				// second.
				switch(position) {
				case 0:
					shareWeixinFriend(title, content, picSrc);
					break;
				case 1:
					shareWeixinMoments(title, content, picSrc);
					break;
				case 2:
					Toast.makeText(sContext, "正在开发中", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(sContext, "正在开发中", Toast.LENGTH_SHORT).show();
					break;
				}
				// Runs after any cell is clicked, so the dialog closes whether or not a share
				// started.
				shareDialog.dismiss();
			}
		});
    }
    
    private void shareWeixinFriend(String title, String content, String picSrc) {
    	Platform.ShareParams sp = new WechatFavorite.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(content);
        // The content string is also used as the page url, so content is expected to be a link the
        // receiving side can open.
        sp.setUrl(content);
        sp.setImageUrl(picSrc);
        Platform weFriend = ShareSDK.getPlatform(sContext, Wechat.NAME);
		// Only success and error give feedback; a cancelled share is silent.
		weFriend.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogUtil.showToast(sContext, R.string.share_error, Constant.TOAST_DURATION);
				arg2.printStackTrace();
			}
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.showToast(sContext, R.string.share_success, Constant.TOAST_DURATION);
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		weFriend.share(sp);
		
    }
    
    private void shareWeixinMoments(String title, String content, String picSrc) {
    	Platform.ShareParams sp = new WechatFavorite.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(content);
        sp.setUrl(content);
        sp.setImageUrl(picSrc);
        // Same parameters as shareWeixinFriend; only the target platform differs.
        Platform weMoment = ShareSDK.getPlatform(sContext, WechatMoments.NAME);
		weMoment.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogUtil.showToast(sContext, R.string.share_error, Constant.TOAST_DURATION);
				arg2.printStackTrace();
			}
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.showToast(sContext, R.string.share_success, Constant.TOAST_DURATION);
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		weMoment.share(sp);
    }
}
