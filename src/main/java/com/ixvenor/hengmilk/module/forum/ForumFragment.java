/*
 * Shows the forum screen: a horizontal strip of the member's circles above a paged list of posts
 * for the selected circle. Building the view loads the circles, showTab selects the first one and
 * getForumData fetches its first page; tapping another circle resets paging and refetches, and
 * scrolling to the bottom requests the next page. forumId, pageNumber, totalPages and forumInfos
 * are shared by these steps, and the adapter built for page 1 keeps reading the same forumInfos
 * list that later pages append to. Icons open the circle picker or the post editor, and a post row
 * opens its detail screen.
 */
package com.ixvenor.hengmilk.module.forum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ForumAdapter;
import com.ixvenor.hengmilk.common.adapter.ForumTabAdapter;
import com.ixvenor.hengmilk.common.adapter.ForumViewPagerAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.HorizontalListView;
import com.ixvenor.hengmilk.modle.entity.CircleFullInfo;
import com.ixvenor.hengmilk.modle.entity.CircleInfo;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForumFragment extends Fragment implements AbsListView.OnScrollListener{
	private ImageView ivAdd, ivEdit;
	private LinearLayout llEmpty;
	private ListView lvContent;

	private LinearLayout llContent;
	private HorizontalListView lvTab;
	private ForumTabAdapter adapter;

	private ViewPager vpContent;

	/**
	 * Four fixed header tabs, each a title TextView plus an underline View that changeItemStyle
	 * colours or shows by index 0 to 3.
	 */
	private RelativeLayout rlItem1, rlItem2, rlItem3, rlItem4;
	private TextView tvItem1, tvItem2, tvItem3, tvItem4;
	private View vItem1, vItem2, vItem3, vItem4;
	private ForumViewPagerAdapter forumViewPagerAdapter;
	private List<View> mFragmentList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lists are created here, before onCreateView starts the first request, so the network
		// callbacks always find them non-null.
		super.onCreate(savedInstanceState);
		tabInfos = new ArrayList<CircleInfo>();
		forumInfos = new ArrayList<ForumInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum, container, false);
		initViews(view);
		return view;
	}
	
	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Passes the tabInfos list, an ArrayList and so Serializable, so CircleActivity
			// receives the circles currently in the strip.
			bundle.putSerializable(ExtraNames.FORUM_HAS_CIRCLE, (Serializable)tabInfos);
			Intent intent = new Intent();
			intent.setClass(getActivity(), CircleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ForumSendActivity.class);
			// This is the field: the communityTypeId of the circle selected in the strip, or its
			// initial empty value before any circle has loaded.
			intent.putExtra(ExtraNames.FORUM_ID, forumId);
			startActivity(intent);
		}
	};
	
	/**
	 * Each header click restyles the header and then switches the pager to the same index, so
	 * header index and page order must match.
	 */
	View.OnClickListener item1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeItemStyle(0);
			vpContent.setCurrentItem(0);
		}
	};
	
	View.OnClickListener item2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeItemStyle(1);
			vpContent.setCurrentItem(1);
		}
	};
	View.OnClickListener item3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeItemStyle(2);
			vpContent.setCurrentItem(2);
		}
	};
	View.OnClickListener item4Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeItemStyle(3);
			vpContent.setCurrentItem(3);
		}
	};

	private void initViews(View v) {
		ivAdd = (ImageView) v.findViewById(R.id.iv_add);
		ivEdit = (ImageView) v.findViewById(R.id.iv_edit);
		llContent = (LinearLayout) v.findViewById(R.id.ll_content);
		llEmpty = (LinearLayout) v.findViewById(R.id.ll_empty);
		lvTab = (HorizontalListView) v.findViewById(R.id.lv_tab);
		lvContent = (ListView) v.findViewById(R.id.lv_content);

		
		ivAdd.setOnClickListener(addListener);
		ivEdit.setOnClickListener(editListener);
		// The fragment itself receives the scroll callbacks, which is how onScrollStateChanged
		// triggers page loads.
		lvContent.setOnScrollListener(this);
		// The tab request is asynchronous and its handler runs after initViews returns, so the
		// listeners set below are attached before showTab can run.
		getForumTab();

		lvTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every flag and sets only the tapped one, so exactly one circle is marked;
				// the tab adapter was given this array in showTab and is notified to redraw.
				for (int i = 0; i < isChoice.length; i++) {
					isChoice[i] = false;
				}
				
				isChoice[position] = true;
				adapter.notifyDataSetChanged();

				// Page 1 and an empty list are set before the fetch. Otherwise the new circle's
				// posts would be appended after the old circle's. The shown list is told at once.
				forumId = tabInfos.get(position).getCommunityTypeId();
				pageNumber = 1;
				forumInfos.clear();
				if (forumAdapter != null) {
					forumAdapter.notifyDataSetChanged();
				}
				getForumData(pageNumber);
			}
		});
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local shadows the field and carries the tapped post's own postDetailId.
				// IS_TOP receives the row position.
				String forumId = ((ForumInfo) parent.getItemAtPosition(position)).getPostDetailId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), ForumDetailActivity.class);
				intent.putExtra(ExtraNames.FORUM_ID, forumId);
				intent.putExtra(ExtraNames.IS_TOP, position);
				startActivity(intent);
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取论坛Tab
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	private List<CircleInfo> tabInfos;

	/**
	 * Loads the member's circles with a GET; on success they are appended to tabInfos and showTab
	 * chooses between the post list and the empty state. Every path, including no connection,
	 * dismisses the progress dialog opened here.
	 */
	private void getForumTab() {
		ProgressDialogUtil.showProgressDialog(getActivity());
		if (HttpUtil.haveInternet(getActivity())) {
			String url = ComonUrlConstant.GET_MEMBER_COMM_TYPES;
			MainApplication.client.get(getActivity(), url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						// The body is mapped to CircleFullInfo and its result compared
						// case-insensitively with ExtraNames.TRUE; any other value shows the
						// server's "value" message.
						CircleFullInfo info = JsonAnaUtils.jsonToObject(CircleFullInfo.class, jsonObj);
						String success = info.getResult();
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							// A null objValue still reaches showTab, which with no circles added
							// takes the empty branch.
							if (info.getObjValue() != null) {
								tabInfos.addAll(info.getObjValue());
							}
							showTab();
						} else {
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					} catch (Exception e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				};

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				};
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	private boolean hasCircle = false;
	/**
	 * One flag per circle in tabInfos; after showTab or a tab tap exactly one is true.
	 */
	private boolean[] isChoice = null;
	/**
	 * 1-based page index sent as pageNum; reset to 1 whenever the circle changes.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Starts at 0, so no further page is requested until the first response sets it.
	 */
	private int totalPages = 0;
	private String forumId = "";
	/**
	 * With at least one circle, shows the content area, marks the first circle selected, takes its
	 * id and loads page 1. With none, shows the empty layout and opens CircleActivity without
	 * extras.
	 */
	private void showTab() {
		if (tabInfos != null && tabInfos.size() > 0) {
			llContent.setVisibility(View.VISIBLE);
			llEmpty.setVisibility(View.GONE);
			isChoice = new boolean[tabInfos.size()];
			for (int i = 0; i < tabInfos.size(); i++) {
				isChoice[i] = false;
			}
			isChoice[0] = true;
			adapter = new ForumTabAdapter(getActivity(), tabInfos, isChoice);
			lvTab.setAdapter(adapter);
			pageNumber = 1;
			forumId = tabInfos.get(0).getCommunityTypeId();
			getForumData(pageNumber);
		}else {
			llContent.setVisibility(View.GONE);
			llEmpty.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			intent.setClass(getActivity(), CircleActivity.class);
			startActivity(intent);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// 获取论坛数据
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	private List<ForumInfo> forumInfos;
	private BaseAdapter forumAdapter;
	/**
	 * Posts a JSON body asking for one page of the selected circle, numPerPage 10. Results are
	 * appended to forumInfos and totalPages is updated, so a caller switching circle must clear
	 * forumInfos and reset pageNumber first, as the tab click does.
	 */
	private void getForumData(int pageNum) {
		ProgressDialogUtil.showProgressDialog(getActivity());
		if (HttpUtil.haveInternet(getActivity())) {
			String url = ComonUrlConstant.POST_POST_LIST;
			JSONObject json = new JSONObject();
			try {
				json.put("communityTypeId", forumId);
				json.put("pageNum", pageNum);
				json.put("numPerPage", pageSize);
				json.put("postTypeId", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MainApplication.client.post(getActivity(), url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							JSONObject obj = jsonObj.getJSONObject("objValue");
							// totalPages holds the page count from "pages", not an item count.
							totalPages = Integer.parseInt(obj.getString("pages"));
							JSONArray arr = obj.getJSONArray("list");
							// Appends, never replaces: page 2's rows follow page 1's in the list
							// the adapter reads.
							forumInfos.addAll(JsonAnaUtils.jsonToList(ForumInfo.class, arr));
							showData();
						} else {
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					} catch (Exception e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				};

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				};
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	private void showData() {
		if (forumInfos != null && forumInfos.size() > 0) {
			// Page 1 gets a fresh adapter over the list; later pages only notify it, so the list
			// keeps its scroll position. An empty result leaves the current adapter in place.
			if (pageNumber == 1) {
				forumAdapter = new ForumAdapter(getActivity(), forumInfos);
				lvContent.setAdapter(forumAdapter);
			} else {
				forumAdapter.notifyDataSetChanged();
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// 改变Tab样式
	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	private void changeItemStyle(int position) {
		// Gives the chosen header color_mall_gray and a visible underline, and resets the other
		// three to color_post_title with INVISIBLE underlines, which keep their layout space.
		// Values outside 0 to 3 change nothing.
		switch (position) {
		case 0:
			tvItem1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
			tvItem2.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem3.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem4.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));

			vItem1.setVisibility(View.VISIBLE);
			vItem2.setVisibility(View.INVISIBLE);
			vItem3.setVisibility(View.INVISIBLE);
			vItem4.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvItem2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
			tvItem1.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem3.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem4.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));

			vItem2.setVisibility(View.VISIBLE);
			vItem1.setVisibility(View.INVISIBLE);
			vItem3.setVisibility(View.INVISIBLE);
			vItem4.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvItem3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
			tvItem1.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem2.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem4.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));

			vItem3.setVisibility(View.VISIBLE);
			vItem1.setVisibility(View.INVISIBLE);
			vItem2.setVisibility(View.INVISIBLE);
			vItem4.setVisibility(View.INVISIBLE);
			break;
		case 3:
			tvItem4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
			tvItem1.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem2.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
			tvItem3.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));

			vItem4.setVisibility(View.VISIBLE);
			vItem1.setVisibility(View.INVISIBLE);
			vItem2.setVisibility(View.INVISIBLE);
			vItem3.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the header style in step when the pager is swiped instead of a header tapped; only
	 * page selection is handled.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currIndex) {
			changeItemStyle(currIndex);
		}
	}

	private int mLastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the index of the last visible row; for example first row 3 with 7 rows visible
		// gives 10.
		this.mLastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last loaded row visible. Example: 10 posts
		// loaded and rows 3 to 9 shown give mLastItem 10, equal to the size; with pageNumber 1 and
		// totalPages 3 page 2 is fetched, while at pageNumber 3 the no-more-data toast shows.
		if (this.mLastItem == forumInfos.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(pageNumber < totalPages){
				// Advanced before the request, so showData sees a value above 1 and only notifies
				// the existing adapter.
				pageNumber++;
				getForumData(pageNumber);
			}else{
				LogUtil.showTost(R.string.no_more_data);
			}
		}
	}
}
