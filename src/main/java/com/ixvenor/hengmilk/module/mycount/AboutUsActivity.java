/*
 * Shows the about screen. The back icon closes it, and tapping the URL label opens that label's
 * text in a browser through ACTION_VIEW.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.module.BaseActivity;

public class AboutUsActivity extends BaseActivity{
	
	private ImageView back_img;
	private TextView tvURL;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		context = this;
		initView();
	}

	private void initView() {
		
		back_img = (ImageView) findViewById(R.id.iv_back);
		tvURL = (TextView) findViewById(R.id.tv_url);
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvURL.setOnClickListener(new View.OnClickListener() {  //web link
			
			@Override
			public void onClick(View v) {
				
				String add = tvURL.getText().toString().trim();
				if(!add.contains("http")){
					add = "http://" + add;
				}

				Uri  uri = Uri.parse(add); 
				Intent  it = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(it); 

			}
		});
	}
	
	

}
