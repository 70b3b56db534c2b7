/*
 * Hand-written binding for the magazine detail layout. setPresenter attaches the click listener to
 * the subscribe button, and setItem copies the magazine fields into five text views.
 */
package com.lanlalix.data.databinding;

import android.view.View;
import android.widget.TextView;

import com.lanlalix.data.R;
import com.lanlalix.data.entity.set.MagazineItem;
import com.lanlalix.data.helper.Clicker;

/**
 * activity_magazine_detail 的数据绑定: 变量 presenter 接收订阅按钮的点击, item 为显示的杂志
 */
public class SubDetailData {
    private final View root;
    private Clicker presenter;
    private MagazineItem item;

    public SubDetailData(View root) {
        this.root = root;
    }

    public Clicker getPresenter() {
        return presenter;
    }

    public void setPresenter(Clicker presenter) {
        this.presenter = presenter;
        root.findViewById(R.id.sub_magazine).setOnClickListener(presenter);
    }

    public MagazineItem getItem() {
        return item;
    }

    public void setItem(MagazineItem item) {
        this.item = item;
        // A null item is stored, but the texts keep their previous values.
        if (item == null) return;
        text(R.id.tv_magazine_title, item.title);
        text(R.id.tv_magazine_number, "总第" + item.number + "期");
        text(R.id.tv_magazine_publish, item.year + "年第" + item.number + "期 " + item.publish + "出版");
        // For example, a price of 9.9 gives "价格：￥9.9"; fields are concatenated as they are, with
        // no formatting.
        text(R.id.tv_magazine_price, "价格：￥" + item.price);
        text(R.id.tv_magazine_gold, "贝壳" + item.gold);
    }

    /**
     * Each id must be a TextView in this layout, or the cast fails.
     */
    private void text(int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }
}
