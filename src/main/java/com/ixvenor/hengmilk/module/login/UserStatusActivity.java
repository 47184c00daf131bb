/*
 * Lets the user pick one of four member statuses, with a date for two of them, and posts the
 * choice to the server. Tapping a status row runs changeStatus, which highlights that row, shows
 * the date row only for statuses "1" and "2", stores the status code in memberStatus and sets
 * canIn. The confirm button checks canIn before calling saveUserStatus. The date row opens a wheel
 * picker dialog that starts at the current date text and writes the picked value back into tvDate.
 * saveUserStatus requires a date for statuses "1" and "2", posts JSON, and on a true result sets
 * the activity result and finishes.
 */
package com.ixvenor.hengmilk.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.datepicker.JudgeDate;
import com.ixvenor.hengmilk.module.datepicker.ScreenInfo;
import com.ixvenor.hengmilk.module.datepicker.WheelMain;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusActivity extends BaseActivity {

    /**
     * Codes sent as memberStatus. Each one is the string form of the row position given to
     * changeStatus, and changeStatus relies on that when it decides whether to clear the date.
     */
    private static final String READY_PREGNANT = "0";
    private static final String IS_PREGNANT = "1";
    private static final String HAVE_BABY = "2";
    private static final String OTHER = "3";
    private LinearLayout llStatus1, llStatus2, llStatus3, llStatus4;
    private ImageView ivStatus1, ivStatus2, ivStatus3, ivStatus4;
    private TextView tvStatus1, tvStatus2, tvStatus3, tvStatus4, tvDate, tvIn, tvDateLabel;
    private LinearLayout llDate;
    /**
     * Stays false until a status row is tapped, so the confirm button does nothing before a status
     * exists.
     */
    private boolean canIn = false;
    private WheelMain wheelMain;
    private Context mContext;
    /**
     * Null until the first changeStatus call. saveUserStatus calls equals on it, which is only
     * safe because inListener reaches it only after canIn, and so memberStatus, has been set.
     */
    private String memberStatus;
    private View vLineTop,vLineBottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status);
        // Kept as a field so the anonymous listeners, the HTTP callback and the dialog builder can
        // use the activity as a Context.
        mContext = this;
        initViews();
    }

    private void initViews() {
        llStatus1 = (LinearLayout) findViewById(R.id.ll_status_1);
        llStatus2 = (LinearLayout) findViewById(R.id.ll_status_2);
        llStatus3 = (LinearLayout) findViewById(R.id.ll_status_3);
        llStatus4 = (LinearLayout) findViewById(R.id.ll_status_4);
        tvStatus1 = (TextView) findViewById(R.id.tv_status_1);
        tvStatus2 = (TextView) findViewById(R.id.tv_status_2);
        tvStatus3 = (TextView) findViewById(R.id.tv_status_3);
        tvStatus4 = (TextView) findViewById(R.id.tv_status_4);
        ivStatus1 = (ImageView) findViewById(R.id.iv_status_1);
        ivStatus2 = (ImageView) findViewById(R.id.iv_status_2);
        ivStatus3 = (ImageView) findViewById(R.id.iv_status_3);
        ivStatus4 = (ImageView) findViewById(R.id.iv_status_4);
        llDate = (LinearLayout) findViewById(R.id.ll_date);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvIn = (TextView) findViewById(R.id.tv_in);
        tvDateLabel = (TextView) findViewById(R.id.tv_date_label);
        vLineTop = findViewById(R.id.v_line_top);
        vLineBottom = findViewById(R.id.v_line_bottom);
        llStatus1.setOnClickListener(statusListener);
        llStatus2.setOnClickListener(statusListener);
        llStatus3.setOnClickListener(statusListener);
        llStatus4.setOnClickListener(statusListener);
        llDate.setOnClickListener(dateListener);
        tvIn.setOnClickListener(inListener);
    }

    /**
     * Maps the four status rows to positions 0 to 3. Any other view id is ignored.
     */
    OnClickListener statusListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_status_1:
                    changeStatus(0);
                    break;
                case R.id.ll_status_2:
                    changeStatus(1);
                    break;
                case R.id.ll_status_3:
                    changeStatus(2);
                    break;
                case R.id.ll_status_4:
                    changeStatus(3);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 选择状态
     *
     * @param position
     */
    private void changeStatus(int position) {
        // Choosing any status enables the confirm button and switches it to its enabled text and
        // colours.
        canIn = true;
        tvIn.setBackgroundResource(R.color.color_login_gray);
        tvIn.setTextColor(getResources().getColor(R.color.color_withe));
        tvIn.setText(getString(R.string.str_user_status_can_in));

        //重置
        List<LinearLayout> llList = new ArrayList<>();
        List<TextView> tvList = new ArrayList<>();
        llList.add(llStatus1);
        llList.add(llStatus2);
        llList.add(llStatus3);
        llList.add(llStatus4);
        tvList.add(tvStatus1);
        tvList.add(tvStatus2);
        tvList.add(tvStatus3);
        tvList.add(tvStatus4);
        // The two lists are filled in the same order, so index i always points to the same row's
        // layout and label. All four rows are reset before the chosen one is highlighted.
        for (int i = 0; i < llList.size(); i++) {
            llList.get(i).setBackgroundResource(R.drawable.shape_user_status_nor);
            tvList.get(i).setTextColor(getResources().getColor(R.color.color_login_gray));
        }
        //选中
        llList.get(position).setBackgroundResource(R.drawable.shape_user_status_hl);
        tvList.get(position).setTextColor(getResources().getColor(R.color.color_withe));

        // The date is kept only when the same status is tapped again. For example, memberStatus
        // "1" and position 1 keep the due date, while moving to position 2 clears it, because the
        // date then has a different meaning. On the first tap memberStatus is null, so the text is
        // cleared.
        if (!String.valueOf(position).equals(memberStatus)) {
            tvDate.setText("");
        }
        // Each case sets all four icons explicitly, so only the chosen row shows its highlighted
        // icon. The date row and its divider lines are visible only for positions 1 and 2, which
        // also relabel the date row.
        switch(position) {
            case 0:
                ivStatus1.setImageResource(R.drawable.icon_ready_pregnant_hl);
                ivStatus2.setImageResource(R.drawable.icon_is_pregnant_nor);
                ivStatus3.setImageResource(R.drawable.icon_have_baby_nor);
                ivStatus4.setImageResource(R.drawable.icon_other_nor);
                llDate.setVisibility(View.GONE);
                vLineTop.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
                memberStatus = READY_PREGNANT;
                break;
            case 1:
                ivStatus1.setImageResource(R.drawable.icon_ready_pregnant_nor);
                ivStatus2.setImageResource(R.drawable.icon_is_pregnant_hl);
                ivStatus3.setImageResource(R.drawable.icon_have_baby_nor);
                ivStatus4.setImageResource(R.drawable.icon_other_nor);
                llDate.setVisibility(View.VISIBLE);
                vLineTop.setVisibility(View.VISIBLE);
                vLineBottom.setVisibility(View.VISIBLE);
                tvDateLabel.setText(getString(R.string.str_user_status_menu_2_date));
                memberStatus = IS_PREGNANT;
                break;
            case 2:
                ivStatus1.setImageResource(R.drawable.icon_ready_pregnant_nor);
                ivStatus2.setImageResource(R.drawable.icon_is_pregnant_nor);
                ivStatus3.setImageResource(R.drawable.icon_have_baby_hl);
                ivStatus4.setImageResource(R.drawable.icon_other_nor);
                llDate.setVisibility(View.VISIBLE);
                vLineTop.setVisibility(View.VISIBLE);
                vLineBottom.setVisibility(View.VISIBLE);
                tvDateLabel.setText(getString(R.string.str_user_status_menu_3_date));
                memberStatus = HAVE_BABY;
                break;
            case 3:
                ivStatus1.setImageResource(R.drawable.icon_ready_pregnant_nor);
                ivStatus2.setImageResource(R.drawable.icon_is_pregnant_nor);
                ivStatus3.setImageResource(R.drawable.icon_have_baby_nor);
                ivStatus4.setImageResource(R.drawable.icon_other_hl);
                llDate.setVisibility(View.GONE);
                vLineTop.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
                memberStatus = OTHER;
                break;
        }
    }

    private void saveUserStatus() {
        String time = tvDate.getText().toString().trim();
        // Statuses "1" and "2" each need a date, and each gets its own prompt. Statuses "0" and
        // "3" skip the check, because their date row is hidden.
        if (memberStatus.equals(IS_PREGNANT) && TextUtils.isEmpty(time)) {
            LogUtil.showToast(mContext,R.string.str_finish_udetailduedate,Constant.TOAST_DURATION);
        } else if (memberStatus.equals(HAVE_BABY) && TextUtils.isEmpty(time)) {
            LogUtil.showToast(mContext,R.string.str_finish_udetailbabyabirth,Constant.TOAST_DURATION);
        } else {
            String url = ComonUrlConstant.SAVE_MEMBER_STATUS;
            JSONObject json = new JSONObject();
            try {
                json.put("memberStatus",memberStatus);
                // The date goes under a different key for each status that has one, and statuses
                // "0" and "3" send memberStatus alone.
                if (memberStatus.equals(IS_PREGNANT)) {
                    json.put("udetailDueDate", time);
                } else if (memberStatus.equals(HAVE_BABY)) {
                    json.put("udetailBabyaBirth", time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Posts the JSON body with the JSON content type. The response is handled
            // asynchronously in the callback below.
            MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    super.onSuccess(jsonObj);
                    try {
                        String success = jsonObj.getString("result");
                        // The comparison ignores case. A result that matches neither TRUE nor
                        // FALSE leaves the screen open with no message.
                        if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                            // Returns MEMBER_STATUS_CODE to the activity that started this one,
                            // and then closes this screen.
                            setResult(ExtraNames.MEMBER_STATUS_CODE);
                            finish();
                        } else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
                            ProgressDialogUtil.dismissProgressDialog();
                            // On a false result, the server's own message under "value" is shown
                            // to the user.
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

    OnClickListener dateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            birthViewClick();
        }
    };

    OnClickListener inListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until a status has been chosen. The button's appearance alone does
            // not control this.
            if (canIn) {
                saveUserStatus();
            }
        }
    };

    /**
     * Builds a new picker view and WheelMain each time it is opened. The picker starts from the
     * date already in tvDate, or from the current day when there is none.
     */
    public void birthViewClick() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        View timepickerview = LayoutInflater.from(mContext).inflate(R.layout.activity_register_timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        // The picker receives the screen height measured by ScreenInfo.
        wheelMain.screenheight = screenInfo.getHeight();
        String time = tvDate.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // After a status change clears tvDate, the text is empty and fails this check, so the
        // calendar keeps the current date and time.
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March gives 2) and is passed to initDateTimePicker
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year,month,day);
        new AlertDialog.Builder(mContext).setTitle("选择日期")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // The picker's text is written straight into tvDate. saveUserStatus later
                        // trims it and sends it as the date value.
                        String time = wheelMain.getTime();
                        tvDate.setText(time);
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    // Cancel does nothing, so any date already chosen is kept.
                    public void onClick(DialogInterface dialog,int which) {
                    }
                }).show();
    }
}
