/*
 * Binds a list of AddressInfo records to address rows that show name, phone and detail with a
 * checked or unchecked default marker, and wires three actions on each row. Tapping the default
 * area posts the whole address to the update endpoint with isDefault flipped by changeStatus, and
 * on a true result sends message 1 to the Handler passed in. Edit opens AddAddressActivity in edit
 * mode with the address id. Delete posts to the delete URL and, on success, removes the row from
 * the list and refreshes. A request failure or a non-true result dismisses the progress dialog and
 * shows a toast.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.module.mycount.AddAddressActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**我的地址*/
public class AddressListAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Held by reference, so a successful delete removes the entry from the same list object the
	 * caller passed in.
	 */
	private List<AddressInfo> data;
	
	/**
	 * Receives message 1 after a default-address change succeeds; the adapter itself does not
	 * dismiss the progress dialog on that path.
	 */
	private Handler handler;
	
	public AddressListAdapter(Context context,List<AddressInfo> data,Handler handler){
		mContext=context;
		this.data=data;
		this.handler=handler;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getView and the click handlers index data
		// directly, so they need a non-null list.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data==null?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so every lookup and every listener is redone on each
		// bind; the listeners capture the final position of this bind.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext)
	                .inflate(R.layout.item_address, null);
		}
		TextView tvName=(TextView)convertView.findViewById(R.id.name_tv);//名字
		TextView tvTel=(TextView)convertView.findViewById(R.id.phone_tv);//电话
		TextView tvAddress=(TextView)convertView.findViewById(R.id.address_tv);//详细地址
		TextView tvEdit=(TextView)convertView.findViewById(R.id.edit_tv);//.编辑
		TextView tvDel=(TextView)convertView.findViewById(R.id.delete_tv);//.删除
		ImageView ivDeault=(ImageView)convertView.findViewById(R.id.check_img);
		LinearLayout llDefault=(LinearLayout)convertView.findViewById(R.id.ll_default_address);
		
		tvName.setText(data.get(position).getAddrName());
		tvTel.setText(data.get(position).getAddrMobile());
		tvAddress.setText(data.get(position).getAddrDetail());
		// isDefault must be non-null here; "1" shows the checked icon, and any other value,
		// including "0", shows the unchecked one.
		if(data.get(position).getIsDefault().equals("1")){ //默认地址
			ivDeault.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_press));
		}else{ //普通地址
			ivDeault.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_deflaut));
		}
		llDefault.setOnClickListener(new View.OnClickListener() { //.设置默认地址
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request is made; each response path decides
				// whether to dismiss it.
				ProgressDialogUtil.showProgressDialog(mContext);
				setDefaultAddress(data.get(position));
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() { //.编辑地址
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent=new Intent(mContext,AddAddressActivity.class);
				intent.putExtra(ExtraNames.ADDRESS_ID, data.get(position).getAddreId());
				intent.putExtra(ExtraNames.ADD_ADDRESS_ACTION_KEY, ExtraNames.ADD_ADDRESS_ACTION_VALUE_EDIT);
				mContext.startActivity(intent);
			}
		});
		
		tvDel.setOnClickListener(new View.OnClickListener() { //删除地址
			
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(mContext);
				// Passes the row position so the success callback can drop that index from the
				// list.
				delAddress(data.get(position).getAddreId(),position);
			}
		});
		return convertView;
	}
	
	
    /**
     * Sends the full address rather than the flag alone, with isDefault inverted, so a tap toggles
     * the state: a stored "0" goes out as "1".
     */
    private void setDefaultAddress(final AddressInfo info){
    	JSONObject json = new JSONObject();
	    try{
	    	json.put("addreId", info.getAddreId());
	        json.put("addrName", info.getAddrName());
	        json.put("addrMobile", info.getAddrMobile());
	        json.put("addrDetail", info.getAddrDetail());
	        json.put("isDefault", changeStatus(info.getIsDefault()));		        
	    }catch(JSONException e){
	        e.printStackTrace();
	    }
	    
	    // If the encoding is rejected, the entity stays null and is still passed to post.
	    StringEntity entity=null;
	    try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    String url=ComonUrlConstant.UPDATE_ADDRESS;
        MainApplication.client.post(mContext,url,entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                	 // The body carries "result", compared case-insensitively to ExtraNames.TRUE,
                	 // and on failure a message under "value".
                	 String success=jsonObj.getString("result");
	                 if(success.equalsIgnoreCase(ExtraNames.TRUE)){
	                	 handler.sendEmptyMessage(1);
	                 }else{
	                	ProgressDialogUtil.dismissProgressDialog();
	                	String errorMsg=jsonObj.getString("value");
	                	LogUtil.showTost(errorMsg);
	                 }
                }catch(JSONException e) {
                	ProgressDialogUtil.dismissProgressDialog();
                	e.printStackTrace();
                	LogUtil.showFailureTost();
                }
                 catch(Exception e) { //.空指针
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
    /**
     * Maps "0" to "1" and every other non-empty value to "0"; null or empty also gives "0".
     * Example: "1" gives "0", "" gives "0".
     */
    private String changeStatus(String  isDefault){
    	String isDeafultId="0";
    	if(TextUtils.isEmpty(isDefault)){
    		return "0";
    	}
    	
    	if("0".equals(isDefault)){
    		isDeafultId="1";
    	}else{
    		isDeafultId="0";
    	}
		return isDeafultId;
    }
    
    private void delAddress(String addressId,final int position){
        // The address id is appended directly to the delete URL and no body is sent.
        String url=ComonUrlConstant.DELETET_ADDRESS+addressId;
        MainApplication.client.post(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                	 String success=jsonObj.getString("result");
	                 if(success.equalsIgnoreCase(ExtraNames.TRUE)){
	                	 ProgressDialogUtil.dismissProgressDialog();
	                     // Removes by the position captured at bind time, then
	                     // notifyDataSetChanged rebinds the remaining rows.
	                     data.remove(position);
	                     notifyDataSetChanged();
	                 }else{
	                	ProgressDialogUtil.dismissProgressDialog();
	                	String errorMsg=jsonObj.getString("value");
	                	LogUtil.showTost(errorMsg);
	                 }
                }catch(JSONException e) {
                	ProgressDialogUtil.dismissProgressDialog();
                	e.printStackTrace();
                	LogUtil.showFailureTost();
                }catch(Exception e) { //.空指针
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
}
