/*
 * Shows a dropdown popup of magazine year groups under the clicked view and, when a different
 * group is picked, updates a label and asks the fragment to refilter. The constructor builds the
 * group names once: the all-groups entry first, then each item's year wherever it differs from the
 * previous item's year. Every click inflates a fresh popup and adapter over those names. The
 * static filterByYear returns the subset matching a chosen year.
 */
package com.lanlalix.data.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalix.data.R;
import com.lanlalix.data.entity.set.MagazineItem;
import com.lanlalix.data.ui.view.news.MagazineNewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击后弹出杂志年份分组列表
 */
public class ChangeMagazineGroupOnClickListener implements View.OnClickListener {

    private Context context;
    private MagazineNewFragment fragment;
    private TextView rightText;
    private PopupWindow popup;
    private List<MagazineItem> magazines;

    public ChangeMagazineGroupOnClickListener(Context context, MagazineNewFragment fragment, TextView rightText, List<MagazineItem> list) {
        this.context = context;
        this.fragment = fragment;
        this.rightText = rightText;
        magazines = list;

        // The all-groups entry goes first; filterByYear treats this same label as no filter.
        groupNames.add("全部");
        String lastYear = "";
        // Only adjacent repeats are collapsed, so years must arrive grouped: years 2019, 2019,
        // 2018, 2019 give groups 2019, 2018, 2019.
        for (int i = 0; i < list.size(); i++) {
            if (!lastYear.equals(list.get(i).year)) {
                groupNames.add(list.get(i).year);
                lastYear = list.get(i).year;
            }
        }
    }

    @Override
    public void onClick(View v) {
        showPopup(v);
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor fills it even though it is declared below.
     */
    List<String> groupNames = new ArrayList<>();

    private void showPopup(View view) {
        // 一个自定义的布局，作为显示的内容
        View popupView = LayoutInflater.from(context).inflate(R.layout.list_change_magazine_group, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycle_view);
        RelativeLayout rel_group = popupView.findViewById(R.id.rel_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        GroupAdapter groupAdapter = new GroupAdapter(groupNames);
        recyclerView.setAdapter(groupAdapter);
        // Measuring with UNSPECIFIED lets the group layout report its natural size, which becomes
        // the popup's fixed width and height.
        rel_group.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = rel_group.getMeasuredWidth();
        int height = rel_group.getMeasuredHeight();
        // 创建PopupWindow对象，指定宽度和高度
        popup = new PopupWindow(popupView, width, height);
        // 设置可以获取焦点
        popup.setFocusable(true);
        // 设置可以触摸弹出框以外的区域
        popup.setOutsideTouchable(true);

        // On older Android versions a PopupWindow only closes on an outside touch or back press
        // when it has a background, so an empty drawable is set.
        popup.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Anchored below the clicked view, shifted 200 px left and 20 px down; the offsets are raw
        // pixels, not density-independent units.
        popup.showAsDropDown(view,-200,20);
    }

    /**
     * Raw-typed adapter, so onBindViewHolder casts each holder to VH; this holds because
     * onCreateViewHolder only returns VH instances.
     */
    class GroupAdapter extends RecyclerView.Adapter {
        private List<String> items;

        public GroupAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((VH) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public VH newHolder(ViewGroup parent, int type) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_change_magazine_group_item, parent, false);
            return new VH(v);
        }

        public void bind(VH holder, int position) {
            holder.nameText.setText(items.get(position));

            // The last row hides its divider; rows are rebound when recycled, so the else branch
            // must restore visibility.
            if (position == items.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses in every case, then acts only when the chosen name differs from
                    // the label text, so re-picking the current group changes nothing.
                    popup.dismiss();
                    if(!items.get(position).equals(rightText.getText().toString())){
                        // The label is updated before the fragment refilters, keeping the next
                        // comparison in step with the shown group.
                        rightText.setText(items.get(position));
                        fragment.filterByYear(items.get(position),false);
                    }

                }
            });
        }


        public class VH extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final View lineView;

            public VH(View view) {
                super(view);
                nameText = view.findViewById(R.id.tv_name);
                lineView = view.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * Returns a new list of items whose year equals the given one, e.g. year 2018 over years 2019,
     * 2018, 2018 gives the last two. For an empty year or the all-groups label it returns the same
     * list object, not a copy. year must not be null, since it reaches year.equals.
     */
    public static List<MagazineItem> filterByYear(String year, List<MagazineItem> list){
        if(!"".equals(year)){  //分类
            List<MagazineItem> data = new ArrayList<>();
            if(!"全部".equals(year)){
                for (int i=0;i<list.size();i++){
                    if(year.equals(list.get(i).year)){
                        data.add(list.get(i));
                    }
                }
                return data;
            }else{
                return list;
            }
        }else{
            return list;
        }

    }
}
