/*
 * Android screen that reads a barcode or QR code through the camera and uses the decoded text to
 * redeem a coupon. Each resume sets up the camera manager, an inactivity timer and a beep player,
 * and the camera is opened once the preview surface exists, which also creates the
 * CaptureActivityHandler. handleDecode receives a decoded Result and either posts a coupon-use
 * request to the server or hands the scanned store code back to the calling screen. onPause stops
 * the handler, closes the camera driver and finishes the activity, so every scan session starts
 * from a new instance.
 */
package com.ixvenor.hengmilk.module.sweep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CouponDialog;
import com.ixvenor.hengmilk.module.home.CouponSuccessActivity;
import com.ixvenor.hengmilk.module.mycount.MyCouponDetailActivity;
import com.ixvenor.hengmilk.module.sweep.zxing.camera.CameraManager;
import com.ixvenor.hengmilk.module.sweep.zxing.decoding.CaptureActivityHandler;
import com.ixvenor.hengmilk.module.sweep.zxing.decoding.InactivityTimer;
import com.ixvenor.hengmilk.module.sweep.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the camera is opened only after the preview surface has
 * been created.
 */
public class SweepActivity extends Activity implements SurfaceHolder.Callback{
	private ViewfinderView mViewfinderView;
	private SurfaceView mSurfaceView;
	private CaptureActivityHandler mHandler;

	/**
	 * True between surfaceCreated and surfaceDestroyed; initData checks it to open the camera now
	 * or wait for the callback.
	 */
	private boolean mHasSurface;
	private Vector<BarcodeFormat> mDecodeFormats;
	private String mCharacterSet;
	private InactivityTimer mInactivityTimer;
	private MediaPlayer mMediaPlayer;
	/**
	 * False when the ringer is not in normal mode, which suppresses the beep but not the
	 * vibration.
	 */
	private boolean mPlayBeep;

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private boolean mVibrate;

	private Context context;
	private RelativeLayout mBackRl;
	private RelativeLayout rlEmpty;
	private TextView tvDes;
	
	/**
	 * Both may become null when the matching extra is missing from the intent, since
	 * Bundle.getString returns null for an absent key.
	 */
	private String couponCode = "";
	private String storeCode = "";
	
	/**
	 * Chooses the scan mode: when true the scanned text is a store code, when false it is a
	 * product code and the store code came from the intent.
	 */
	private boolean isFirst = false;
	private String couponType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_sweep);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFirst = bundle.getBoolean(ExtraNames.IS_FIRST);
			if(!isFirst){
				couponCode = bundle.getString(ExtraNames.COUPON_CODE);
				storeCode = bundle.getString(ExtraNames.STORE_CODE);
			}else{
				couponCode = bundle.getString(ExtraNames.COUPON_CODE);
				couponType = bundle.getString(ExtraNames.COUPON_TYPE);
			}
		}

		mBackRl = (RelativeLayout) findViewById(R.id.back_rl);
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		tvDes = (TextView) findViewById(R.id.tv_des);
		// Only product-code mode replaces the prompt text; the other mode keeps the layout's
		// default text.
		if(!isFirst){
			tvDes.setText(context.getResources().getString(R.string.str_sweep_product_code));
		}
		
		mBackRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SweepActivity.this.finish();
			}
		});
	}

	/**
	 * 完成二维码的初始化工作 
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Runs on every resume; CameraManager.init must come before initCamera, which reaches the
	 * manager through CameraManager.get().
	 */
	private void initData() {
		//初始化CameraManager
		CameraManager.init(this);
		mInactivityTimer = new InactivityTimer(this);

		//完成SurfaceView的初始化
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		// If the surface already exists the camera opens now; otherwise surfaceCreated opens it
		// after the callback is registered.
		if (mHasSurface) {
			//初始化Camera
			initCamera(surfaceHolder);
		}else{
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		//如果activity是从后台切换到前台，mDecodeFormats、mCharacterSet为null
		mDecodeFormats = null;
		mCharacterSet = null;

		mPlayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			mPlayBeep = false;
		}
		
		initBeepSound();
		mVibrate = true;
	}

	@Override
	public void onPause() {
		// The decode handler is stopped and dropped before the driver is closed, and the logs
		// record each step's duration in milliseconds.
		super.onPause();
		
		long startTime = System.currentTimeMillis();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		long handlerTime = System.currentTimeMillis();
		Log.d("myLog","handler---->" + (handlerTime - startTime));
		
		CameraManager.get().closeDriver();
		long closeTime = System.currentTimeMillis();
		Log.d("myLog","closeDriver---->" + (closeTime - handlerTime));
		
		// Finishing here means leaving the screen ends the scan session instead of pausing it.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		long startTime = System.currentTimeMillis();
        // mMediaPlayer is null when the beep was disabled or its setup failed, hence the check.
        mInactivityTimer.shutdown();
        if (mMediaPlayer != null) {
        	mMediaPlayer.release();
        }
        long shutdownTime = System.currentTimeMillis();
        Log.d("myLog","mInactivityTimer---->" + (shutdownTime - startTime));
	}

	/**
	 *
	 * @param result 二维码内容
	 * @param barcode 
	 */
	public void handleDecode(Result result, Bitmap barcode) {
        // Marks activity on the timer and gives feedback before routing. Example: isFirst true
        // with couponType "1" and scan "S01" calls useCoupon(couponCode, "S01", ""); isFirst true
        // with another type returns "S01" under IS_FIRST_CODE and finishes; isFirst false calls
        // useCoupon(couponCode, storeCode, "S01").
        mInactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultStr = result.getText().toString();
        if (resultStr.equals("")) {
        	// The toast's detach listener restarts the preview, so scanning resumes once the
        	// message disappears.
        	toastShow("扫描内容为空");
		} else {
			if(isFirst){
				if(!TextUtils.isEmpty(couponType) && couponType.equals("1")){
					useCoupon(couponCode,resultStr,"");
				}else{
					Intent intent = new Intent(this, MyCouponDetailActivity.class);
					intent.putExtra(ExtraNames.STORE_CODE, resultStr);
					setResult(ExtraNames.IS_FIRST_CODE, intent);
					finish();
                }
            }else{
            	useCoupon(couponCode,storeCode,resultStr);
            }
		}
	}
	
	/**
	 * 使用优惠券
	 * @param stroreCode
	 */
	private void useCoupon(String couponCode, String stroreCode,String productCode) {
		ProgressDialogUtil.showProgressDialog(context);
		if (HttpUtil.haveInternet(context)) {
			if(!couponType.equals("1") && !TextUtils.isEmpty(productCode) && !productCode.startsWith(ExtraNames.COUPON_HEAD)){
				ProgressDialogUtil.dismissProgressDialog();
				String valueMsg = getResources().getString(R.string.str_sweep_code_error);
				CouponDialog dialog = new CouponDialog(this,valueMsg, new CouponDialog.OnCustomDialogListener() {
					@Override
					public void back() {
						SweepActivity.this.finish();
					}
				});
				dialog.show();
			}else{
				String url = ComonUrlConstant.POST_USE_COUPON;
				// The request body carries all three fields; productCode is an empty string when
				// only a store code was scanned.
				JSONObject json = new JSONObject();
				try {
					json.put("couponCode", couponCode);
					json.put("storeCode", stroreCode);
					json.put("productCode", productCode);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				StringEntity entity = null;
				try {
					// The body is encoded with the charset named by ExtraNames.UTF_CODE and sent
					// with the JSON content type header.
					entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				MainApplication.client.post(context, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
					public void onSuccess(org.json.JSONObject jsonObj) {
						// The camera views are hidden and the empty panel shown before the reply
						// is read. A "result" equal to ExtraNames.TRUE, ignoring case, opens the
						// success screen; otherwise the server's "value" text is shown in a dialog
						// whose back action closes this screen; a missing key lands in the
						// JSONException branch with a failure toast.
						super.onSuccess(jsonObj);
						try {
							ProgressDialogUtil.dismissProgressDialog();
							rlEmpty.setVisibility(View.VISIBLE);
							mViewfinderView.setVisibility(View.GONE);
							mSurfaceView.setVisibility(View.GONE);
							
							String success = jsonObj.getString("result");
							if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
								Intent intent = new Intent();
								intent.setClass(SweepActivity.this, CouponSuccessActivity.class);
								startActivity(intent);
								SweepActivity.this.finish();
								
							} else {
								String valueMsg = jsonObj.getString("value");
								CouponDialog dialog = new CouponDialog(SweepActivity.this,valueMsg, new CouponDialog.OnCustomDialogListener() {
									@Override
									public void back() {
										SweepActivity.this.finish();
									}
								});
								dialog.show();
							} 
							
						} catch (JSONException e) {
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						}catch (Exception e) {
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					};
					// Network or server failure only dismisses the progress dialog and shows the
					// generic failure toast.
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
						ProgressDialogUtil.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
					
			}
		}else{
			ProgressDialogUtil.dismissProgressDialog();
		}
	}


	private boolean isUrl(String str) {
		String url = "http[s]?://([\\w-]+\\.)+[\\w-]+(\\/[\\w-.\\?%&=]*)*";
		return str.matches(url);
	}

	/**
	 * 显示提示框
	 */
	@SuppressLint("NewApi")
	private void  toastShow(String messg){
		// The listener ties the restart to the toast leaving the window, so the camera resumes
		// only after the message is gone.
		Toast toast = Toast.makeText(this, messg, Toast.LENGTH_SHORT);
		View view = toast.getView();//这除了在低版本不支持
		
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {
		    	//Window被销毁的时候调用
		        continuePreview();
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
				System.out.println("------onViewAttachedToWindow");
			}
		});
		toast.show();
	}
	
	/**
	 * 重置二维码扫描
	 */
	private void continuePreview(){
		// Reopens the camera through initCamera, then asks the existing handler to restart the
		// preview and decoding.
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		//初始化Camera
		initCamera(surfaceHolder);
		if (mHandler != null) {
			mHandler.restartPreviewAndDecode();
		}
	}
	
    /**
     * If opening fails the method returns without creating a handler; a RuntimeException is
     * treated as a missing camera permission and reported to the user. A handler is created only
     * when none exists, and onPause clears it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
        	//打开Camera
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
        	e.printStackTrace();
			LogUtil.showTost("请手动开启摄像头权限");
			return;
		}
        
        if (mHandler == null) {
            mHandler = new CaptureActivityHandler(this, mDecodeFormats,
                    mCharacterSet);
        }
    }

	private void initBeepSound() {
		// Built at most once while beep is allowed; the completion listener rewinds to 0 so the
		// next start plays from the beginning.
		if (mPlayBeep && mMediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.seekTo(0);
				}
			});

			try {//R.raw.beep为一个铃音的资源，获取资源并播放
				AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
				mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mMediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				mMediaPlayer = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mMediaPlayer = null;
			} catch (IOException e) {
				e.printStackTrace();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next resume waits for surfaceCreated instead of opening the camera on a
		// destroyed surface.
		mHasSurface = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated creation callback from opening the camera twice.
		if (!mHasSurface) {
			mHasSurface = true;
			try {
				initCamera(holder);//初始化Camera
			} catch (Exception e) {
				LogUtil.showTost("请手动开启摄像头权限");
			}
		}
	}

	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	/**
	 * Returns null before the camera has opened and after onPause.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}

	private void playBeepSoundAndVibrate() {
		if (mPlayBeep && mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		// mVibrate is set true on every resume, so a 200 ms vibration follows each decode
		// regardless of the ringer mode.
		if (mVibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}


}
