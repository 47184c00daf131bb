/*
 * Shows the user's saved addresses. When opened with the address-from extra set to "FROM", it lets
 * the user pick one to return to the caller. The list is fetched from the server in onResume, so
 * it is reloaded every time the screen becomes visible, including after coming back from
 * AddAddressActivity. getAddressData parses the reply into a fresh list, and showAddress builds a
 * new AddressListAdapter on it, switching between the list and the empty-state layout. The handler
 * is given to that adapter, and a message with what equal to 1 clears the rows and fetches them
 * again.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.AddressListAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的地址界面
 */
public class MyAddressList extends BaseActivity implements View.OnClickListener{
    /**
     * Replaced wholesale by each successful fetch rather than filled in place. The adapter built
     * in showAddress holds whichever list instance was current when it was created.
     */
    private List<AddressInfo> addressList = null;
    private	ListView listview;
    /**
     * In pick mode this first holds the receiver passed in under "reciver", then the row the user
     * taps.
     */
    private AddressInfo addressInfo = new AddressInfo();
    /**
     * Stays null until a fetch returns a non-empty list, because showAddress only creates it in
     * that case.
     */
    private BaseAdapter adapter;
    private ImageView back_img;
    private LinearLayout noAddress_layout,add_layout;
    private Button add_address_btn;
    private RelativeLayout content_layout;
    private Context mContext;
    /**
     * Only the exact value "FROM" turns on pick mode; with any other value, tapping a row has no
     * visible effect.
     */
    private String addressFrom="";//判断从结算界面跳转过来的还是从设置界面等等跳转过来的，如果从结算界面跳转过来，则需要返回结果
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaddress_list);
        mContext = this;
        addressList = new ArrayList<AddressInfo>();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            addressFrom = bundle.getString(ExtraNames.ADDRESS_FROM);
        }
        
        initView();
    }
    
    
    
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is shown before the connectivity check and is dismissed at once when there is
		// no connection. Otherwise it is dismissed by the response callbacks or by showAddress.
		ProgressDialogUtil.showProgressDialog(mContext);
		if(HttpUtil.haveInternet(mContext)){
			getAddressData();
		}else{
			ProgressDialogUtil.dismissProgressDialog();
		}
	}



	Handler handler= new Handler(){
		public void handleMessage(Message msg){
				// Message 1 empties the current rows and redraws them first, so the old entries
				// disappear while the new fetch runs.
				if( msg.what == 1 ){
					addressList.clear();
					adapter.notifyDataSetChanged();
					ProgressDialogUtil.showProgressDialog(mContext);
					if(HttpUtil.haveInternet(mContext)){
						getAddressData();
					}else{
						ProgressDialogUtil.dismissProgressDialog();
					}
						
				}
			
		}
	};
	/**获得地址数据
	 * 
	 */
    private void getAddressData()
    {
    	String url = ComonUrlConstant.ADDRESS_LIST;
    	// The request body is an empty JSON object "{}", encoded with ExtraNames.UTF_CODE and sent
    	// with the JSON content type.
    	JSONObject json = new JSONObject();
    	StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(),ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e) {
			// If the encoding is rejected, the exception is only printed and entity stays null for
			// the post below.
			e.printStackTrace();
		}
        MainApplication.client.post(mContext,url,entity,ExtraNames.HTTP_HEAD_JSON_TYPE,new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try
                {
					String success = jsonObj.getString("result");
					// The result flag is compared to ExtraNames.TRUE ignoring case; on success the
					// addresses are read from objValue.list.
					if(success.equalsIgnoreCase(ExtraNames.TRUE)){
						JSONObject json = jsonObj.getJSONObject("objValue");
			    		JSONArray dataArr= json.getJSONArray("list");
			    		// jsonToList produces the list assigned here, so the list the handler
			    		// cleared is dropped rather than refilled.
			    		addressList = JsonAnaUtils.jsonToList(AddressInfo.class, dataArr);
			    		showAddress();
					}else{
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");	
						LogUtil.showTost(errorMsg);
					}
                } 
                catch (JSONException e)
                { 
                	ProgressDialogUtil.dismissProgressDialog();
                    e.printStackTrace();
                    LogUtil.showFailureTost();
    			} catch (Exception e) {
    				ProgressDialogUtil.dismissProgressDialog();
    				e.printStackTrace();
    				LogUtil.showFailureTost();
    			}
            }
             
            @Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
        });
    }
    

    /**删除地址
     * @param addressid
     */
    private void delAddress(String addressid)
    {
        String url = ComonUrlConstant.DELETET_ADDRESS + addressid + "&userId=1";
        MainApplication.client.post(url,new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try
                {
					String success = jsonObj.getString("result");
					if(success.equalsIgnoreCase(ExtraNames.TRUE)){
						ProgressDialogUtil.dismissProgressDialog();
						adapter.notifyDataSetChanged();
					}else{
						String errorMsg = jsonObj.getString("value");	
						LogUtil.showTost(errorMsg);
					}
                } 
                catch (JSONException e)
                { 
                	ProgressDialogUtil.dismissProgressDialog();
                    e.printStackTrace();
                    LogUtil.showFailureTost();
    			} catch (Exception e) {
    				e.printStackTrace();
    				LogUtil.showFailureTost();
    			}
            }
             
            @Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
        });
    }

    /**显示地址
     * 
     */
    private void showAddress(){
    	// On the success path, this closes the dialog opened in onResume or in the handler.
    	ProgressDialogUtil.dismissProgressDialog();
    	// A null or empty list shows the no-address layout in place of the list content. A
    	// non-empty list gets a brand-new adapter bound to the list view each time.
    	if(addressList!=null&&addressList.size()>0){
    		adapter = new AddressListAdapter(mContext,addressList,handler);
    		listview.setAdapter(adapter);
    		noAddress_layout.setVisibility(View.GONE);
    		content_layout.setVisibility(View.VISIBLE);
    	    
    	}else{
    		noAddress_layout.setVisibility(View.VISIBLE);
    		content_layout.setVisibility(View.GONE);
    	}
    }
    
    private void initView(){
    	back_img = (ImageView)findViewById(R.id.iv_back);
    	noAddress_layout = (LinearLayout)findViewById(R.id.noaddress_layout);
    	add_address_btn = (Button)findViewById(R.id.btn_add_address);
    	content_layout = (RelativeLayout)findViewById(R.id.content_layout);
    	listview = (ListView)findViewById(R.id.listview);
    	add_layout = (LinearLayout)findViewById(R.id.add_layout);
    	back_img.setOnClickListener(this);
    	add_address_btn.setOnClickListener(this);
    	add_layout.setOnClickListener(this);
    	// In pick mode the caller's current receiver is read from the "reciver" extra. getExtras
    	// is non-null here because addressFrom can only become "FROM" from that bundle.
    	if(addressFrom.equals("FROM")){
    		addressInfo = (AddressInfo)getIntent().getExtras().get("reciver");
    	}
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				//如果从结算界面跳转过来则需要返回收货人信息
				Intent intent = new Intent();
				// The tapped row's AddressInfo is returned under "receiverInfor" with result code
				// ExtraNames.SELECT_ADDRESS_CODE, and the screen closes. Outside pick mode a tap
				// has no visible effect.
				addressInfo =  (AddressInfo) listview.getItemAtPosition(position);
				intent.putExtra("receiverInfor", addressInfo);
				if(addressFrom.equals("FROM")){
					setResult(ExtraNames.SELECT_ADDRESS_CODE, intent);
					finish();
				}
			}
    	});
    	
    }



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_add_address:
			// Both the add button and the add row open AddAddressActivity in add mode. A newly
			// added address shows up because onResume fetches again when this screen returns.
			Intent intent = new Intent(mContext,AddAddressActivity.class);
			intent.putExtra(ExtraNames.ADD_ADDRESS_ACTION_KEY, ExtraNames.ADD_ADDRESS_ACTION_VALUE_ADD);
			startActivity(intent);
			break;
		case R.id.add_layout:
			Intent intentAdd = new Intent(mContext,AddAddressActivity.class);
			intentAdd.putExtra(ExtraNames.ADD_ADDRESS_ACTION_KEY, ExtraNames.ADD_ADDRESS_ACTION_VALUE_ADD);
			startActivity(intentAdd);
			break;
		}

		
	}
}
