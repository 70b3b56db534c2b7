/*
 * Lets the user move navigation channels between their own grid (isuse 0) and an "other" grid
 * (isuse -1), both loaded from Realm. In edit mode, tapping an item moves it in the adapters and
 * saves its new isuse at once. After 200 ms, a bitmap snapshot of the item is animated toward the
 * last visible cell of the target grid. Tapping the label to finish editing posts the user list,
 * with the current channel's index, over EventBus, then rewrites every NavData row from both
 * adapters. isAnimating and isEditing gate taps. The adapters report back through
 * IndicatorListener.
 */
package com.lanlalix.data.ui.view.home;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlalix.data.R;
import com.lanlalix.data.entity.NavData;
import com.lanlalix.data.entity.eb.EBChannalEditer;
import com.lanlalix.data.utils.RealmMannager;
import com.lanlalix.data.weight.drag.DragAdapter;
import com.lanlalix.data.weight.drag.DragGridView;
import com.lanlalix.data.weight.drag.IndicatorListener;
import com.lanlalix.data.weight.drag.OtherAdapter;
import com.lanlalix.data.weight.drag.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import yst.vodjk.library.utils.ListUtils;

public class EditerChannelActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, IndicatorListener {


    @BindView(R.id.userGridView)
    DragGridView userGridView;
    @BindView(R.id.otherGridView)
    OtherGridView otherGridView;
    @BindView(R.id.tv_editer)
    TextView tvEditer;

    /**
     * Filled by loadChannels and handed to the adapters in initGrids; after that the adapters' add
     * and remove calls change the channel sets.
     */
    private ArrayList<NavData> unusedChannels = new ArrayList<>();
    private ArrayList<NavData> userChannels = new ArrayList<>();
    private DragAdapter userAdapter = null;
    private OtherAdapter otherAdapter = null;

    /**
     * Index of the current channel within the user list. It comes from the intent extra "current"
     * and defaults to 0.
     */
    private int currentIndex=0;
    /**
     * 正在执行动画
     */
    private boolean isAnimating = false;

    /**
     * 是否处于编辑模式
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editer_channel);
        ButterKnife.bind(this);

        loadChannels();
        initGrids();

    }

    private void loadChannels() {

        // Requires the launching intent to carry extras; getExtras() returns null when there are
        // none, and that would throw here.
        currentIndex = getIntent().getExtras().getInt("current", 0);

        // isuse 0 marks the user's channels; the query at 419 uses -1 for the unused ones.
        List<NavData> useDatas = RealmMannager.getInstance().query(NavData.class, "isuse", 0);
        if (ListUtils.isNotEmpty(useDatas)) {
            userChannels.addAll(useDatas);
        }

        List<NavData> unUseDatas = RealmMannager.getInstance().query(NavData.class, "isuse", -1);
        if (ListUtils.isNotEmpty(unUseDatas)) {
            unusedChannels.addAll(unUseDatas);
        }

    }

    private void initGrids() {
        userAdapter = new DragAdapter(this, userChannels);
        userAdapter.setIndicatorListener(EditerChannelActivity.this);
        // currentIndex must fall inside userChannels. An empty user list throws here, because the
        // index defaults to 0.
        userAdapter.setCurrentChannel(userChannels.get(currentIndex));
        userGridView.setAdapter(userAdapter);
        userGridView.setOnItemClickListener(this);

        otherAdapter = new OtherAdapter(this, unusedChannels);
        otherGridView.setAdapter(otherAdapter);
        otherGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Taps are ignored while a move animation is running and whenever edit mode is off.
        if (isAnimating) {
            //正在执行动画
            return;
        }

        if (!isEditing) {
            //当前处于非编辑状态
            return;
        }

        switch (parent.getId()) {

            //改变为其他频道
            case R.id.userGridView:
                // The first user channel, at position 0, can never be moved out.
                if (position != 0) {
                    // The snapshot is taken before the adapters change, so it still shows the
                    // tapped item.
                    final ImageView moveImageView = createDragBitmap(view);
                    if (moveImageView != null) {
                        TextView newTextView = view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        newTextView.getLocationInWindow(startLocation);
                        final NavData channel = ((DragAdapter) parent.getAdapter()).getItem(position);
                        // The lists change at once. The animation waits 200 ms, giving the target
                        // grid time to lay out the new last cell, whose location becomes the end
                        // point.
                        otherAdapter.addChannel(channel);
                        userAdapter.removeChannel(position);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    // If the target child is missing, the exception skips only the
                                    // animation; the move and its save have already happened.
                                    otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    animateMove(moveImageView, startLocation, endLocation, channel, userGridView);
                                } catch (Exception e) {
                                }
                            }
                        }, 200L);
                        // Saved immediately as unused, so the stored row is correct even if
                        // editing is never finished.
                        channel.setIsuse(-1);
                        RealmMannager.getInstance().save(channel);
                    }

                }
                break;

            //改为自己频道
            case R.id.otherGridView:
                final ImageView moveImageView = createDragBitmap(view);
                if (moveImageView != null) {
                    TextView newTextView = view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    // The other adapter exposes getChannel, whereas DragAdapter uses getItem.
                    final NavData channel = ((OtherAdapter) parent.getAdapter()).getChannel(position);// 获取点击的频道内容
                    userAdapter.addChannel(channel);
                    otherAdapter.removeChannel(position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                animateMove(moveImageView, startLocation, endLocation, channel, otherGridView);

                            } catch (Exception e) {
                                return;
                            }
                        }
                    }, 200L);

                    // Saved immediately as a user channel.
                    channel.setIsuse(0);
                    RealmMannager.getInstance().save(channel);
                }
                break;

        }
    }

    /**
     * 点击ITEM移动动画
     */
    private void animateMove(View moveView, int[] startLocation, int[] endLocation, final NavData moveChannel, final GridView clickGridView) {
        try {

            int[] initLocation = new int[2];
            moveView.getLocationInWindow(initLocation);
            // 得到要移动的ImageView,用于在要添加的布局上添加一个moveView的镜像
            final ViewGroup moveViewGroup = createMoveContainer();
            // The snapshot is added to a full-screen layer at initLocation. The animation then
            // shifts it relative to that position.
            final View mMoveView = addMoveView(moveViewGroup, moveView, initLocation);

            // 计算位移
            TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);

            // With a zero duration, the end callback runs almost at once, so isAnimating stays
            // true only briefly.
            moveAnimation.setDuration(0L);//动画时间

            AnimationSet moveAnimationSet = new AnimationSet(true);
            moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
            moveAnimationSet.addAnimation(moveAnimation);
            mMoveView.startAnimation(moveAnimationSet);
            moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The snapshot and its container are both removed, so each move leaves no
                    // extra layer on the decor view.
                    moveViewGroup.removeView(mMoveView);
                    ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                    if (isEditing) {
                        otherAdapter.setVisible(true);

                    } else {
                        otherAdapter.setVisible(true);

                    }

                    // The adapter of the grid that received the channel is refreshed: tapping the
                    // user grid refreshes the other grid, and the reverse.
                    if (clickGridView instanceof DragGridView) {
                        otherAdapter.notifyDataSetChanged();

                    } else {
                        userAdapter.notifyDataSetChanged();

                    }
                    isAnimating = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The margins place the snapshot at the given window coordinates inside the full-screen
     * LinearLayout.
     */
    private View addMoveView(ViewGroup moveViewGroup, View moveView, int[] location) {

        int x = location[0];
        int y = location[1];
        moveViewGroup.addView(moveView);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        moveView.setLayoutParams(mLayoutParams);
        return moveView;

    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup createMoveContainer() {

        // A new match_parent LinearLayout is added on top of the decor view for each move and
        // removed when the move ends.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;

    }

    /**
     * 将点击的Item截图为ImageView，用于移动动画
     */
    private ImageView createDragBitmap(View itemView) {
        Bitmap cache;
        // The old cache is discarded first so the snapshot reflects the item's current look. It is
        // copied before the cache is disabled.
        itemView.destroyDrawingCache();
        itemView.setDrawingCacheEnabled(true);
        cache = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnClick({R.id.iv_close_editer, R.id.tv_editer})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close_editer:
                finish();
                break;
            case R.id.tv_editer:

                // The label text holds the mode. The edit label switches both adapters into
                // editing; any other text ends editing and saves.
                if (tvEditer.getText().equals(getString(R.string.txt_editer))) {
                    tvEditer.setText(getString(R.string.txt_complete));
                    userAdapter.setEditing(true);
                    otherAdapter.setEditing(true);
                    isEditing = true;

                } else {
                    tvEditer.setText(getString(R.string.txt_editer));
                    userAdapter.setEditing(false);
                    isEditing = false;

                    saveChannels();
                }


                break;
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setEditMode(boolean isEditing) {
        // Part of IndicatorListener, registered only on the user adapter. Entering edit mode also
        // updates the other adapter and the label; leaving clears only the flag.
        if (isEditing) {
            this.isEditing = true;
            otherAdapter.setEditing(true);
            tvEditer.setText(getString(R.string.txt_complete));

        } else {
            this.isEditing = false;


        }
    }

    @Override
    public void addOtherChannel(NavData entity) {
        otherAdapter.addChannel(entity);
    }

    private void saveChannels() {

        // The index is -1 when the current channel is no longer in the user list. Listeners get
        // the new order before storage is rewritten.
        EventBus.getDefault().post(new EBChannalEditer(true, userAdapter.getChannels().indexOf(userAdapter.getCurrentChannel()), userAdapter.getChannels()));

        // Every row is deleted, then both lists are saved, so storage ends up holding exactly the
        // adapters' channels with their current isuse values.
        RealmMannager.getInstance().deleteAll(NavData.class);

        RealmMannager.getInstance().saveAll(userAdapter.getChannels());
        RealmMannager.getInstance().saveAll(otherAdapter.getChannels());

    }

}
