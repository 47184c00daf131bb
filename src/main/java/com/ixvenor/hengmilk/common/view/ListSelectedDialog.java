/*
 * Shows the names of a CityInfo list in a dialog and, on a tap, closes it and forwards the click
 * to the caller's listener. The names are copied into a String list in onCreate, so rows keep the
 * list's order. The position handed on is therefore an index into the caller's list, as it stood
 * when the dialog was created.
 */
package com.ixvenor.hengmilk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: ListSelectedDialog
 * 列表选择一项（省/市），点击后关闭并回调
 */
public class ListSelectedDialog extends Dialog {

    private List<CityInfo> list;
    private AdapterView.OnItemClickListener itemClickListener;

    public ListSelectedDialog(Context context, List<CityInfo> list, AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.style.myDialogTheme);
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_dialog_new);
        List<String> names = new ArrayList<String>();
        // One row per entry, in list order, which is what lets the callback's position index
        // straight into the caller's list.
        for (CityInfo info : list) {
            names.add(info.getName());
        }
        ListView lv = (ListView) findViewById(R.id.base_list_dialog_lv);
        lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.base_list_item_tv, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the ListView's own parent, view, position and id
                // unchanged, after the dialog has been dismissed.
                dismiss();
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }
}
