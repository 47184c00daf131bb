/*
 * Shows a list of posts through DocAdapter, filled in initViews from one locally built DocInfo
 * rather than from server data. onCreate creates the list before initViews so the adapter receives
 * a non-null list. The back button finishes the activity.
 */
package com.ixvenor.hengmilk.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.DocAdapter;
import com.ixvenor.hengmilk.modle.entity.DocInfo;
import com.ixvenor.hengmilk.modle.entity.PostPicInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {
	private ImageView ivBack,btnAttention;
	private ListView lvContent;
	private BaseAdapter adapter;
	private List<DocInfo> docList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        docList = new ArrayList<DocInfo>();
        initViews();
    }

    private void initViews() {
    	ivBack = (ImageView) findViewById(R.id.iv_back);
    	btnAttention = (ImageView) findViewById(R.id.iv_attention);
    	lvContent = (ListView) findViewById(R.id.lv_content);
    	ivBack.setOnClickListener(backListener);
    	btnAttention.setOnClickListener(attListener);
    	DocInfo p = new DocInfo();
    	p.setCommentNum("12045");
    	p.setContent("宝宝出生就开始喝咖哇熊奶粉，真的很棒，口味淡淡的，最主要的是宝宝吃了不上火，真的很感谢恒大，让宝宝有一个健康优质的奶源。已经推荐很多朋友来买了，支持你们！");
    	p.setHeadUrl("drawable://" + R.drawable.temp_head);
    	p.setLabel("新生儿、成长日记");
    	p.setName("伊莎贝拉");
    	p.setTime("2015-05-23");
    	p.setTitle("支持咖哇熊奶粉");
    	p.setZanNum("10221");
    	List<PostPicInfo> picInfo = new ArrayList<PostPicInfo>();
    	PostPicInfo item = new PostPicInfo();
    	item.setUrl("drawable://" + R.drawable.temp_post_product);
    	PostPicInfo item2 = new PostPicInfo();
    	item2.setUrl("drawable://" + R.drawable.temp_hot_product);
    	// The first picture is added twice, so the post has three images and the first and third
    	// are the same object.
    	picInfo.add(item);
    	picInfo.add(item2);
    	picInfo.add(item);
    	p.setPicInfos(picInfo);
    	// The same DocInfo instance is added five times. The list shows five identical rows, and a
    	// change to one entry changes all of them.
    	docList.add(p);
    	docList.add(p);
    	docList.add(p);
    	docList.add(p);
    	docList.add(p);
    	// The adapter receives the list object itself.
    	adapter = new DocAdapter(this, docList);
    	lvContent.setAdapter(adapter);
    }
    
    View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			DocActivity.this.finish();
		}
	};
	
	View.OnClickListener attListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
	};
}
