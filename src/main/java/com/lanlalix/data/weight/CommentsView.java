/*
 * Renders at most the first three comments of a list as stacked TextViews, each showing the author
 * name (and the reply target when there is one) in the theme colour, followed by the grey content.
 * setList only stores the list. Nothing is drawn until renderComments clears the layout and
 * rebuilds every row from it, so changing the list alone does not redraw. Tapping a row hands its
 * index and item to the listener from setOnItemClickListener. The field is read at click time, so
 * the listener may be set after rendering.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlalix.data.R;
import com.lanlalix.data.entity.home.CommentItem;
import com.lanlalix.data.utils.CircleMovementMethod;

import java.util.List;

public class CommentsView extends LinearLayout {

    private Context context;

    public CommentsView(Context context) {
        this(context, null);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        this.context = context;
    }

    /**
     * Held by reference and read by both renderComments and createCommentView; null or empty means
     * nothing is rendered.
     */
    private List<CommentItem> comments;

    public void setList(List<CommentItem> list) {
        this.comments = list;
    }

    private onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onItemClick(int position, CommentItem bean);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void renderComments() {
        // Clearing first keeps repeated calls from appending duplicate rows, and leaves the view
        // empty when the list is null or empty.
        this.removeAllViews();
        if (comments == null || comments.size() <= 0)
            return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so they shrink visually on denser screens.
        params.setMargins(0, 10, 0, 10);
        for (int i = 0; i < comments.size(); i++) {
            // Only indices 0, 1 and 2 become rows; with a list of five, three rows appear and the
            // loop passes over the last two without effect.
            if (i < 3) {
                View view = createCommentView(i);
                if (view == null) {
                    throw new NullPointerException(
                            "listview item layout is null, please check getView()...");
                }
                // Index i equals the child position because removeAllViews emptied the layout
                // before the loop.
                this.addView(view, i, params);
            }
        }
    }

    private View createCommentView(final int position) {
        final CommentItem bean = comments.get(position);
        boolean isReply = false;
        // A non-empty reply_username selects the "author 回复 target" form; null or "" shows the
        // author alone.
        if (!TextUtils.isEmpty(bean.reply_username))
            isReply = true;
        TextView tv_comment_content = new TextView(context);
        tv_comment_content.setTextSize(14);
        tv_comment_content.setTextColor(0xff686868);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String nickname = bean.createdby_username;
        if (isReply) {
            builder.append(buildThemeSpan(nickname, bean));
            builder.append(" 回复 ");
            builder.append(buildThemeSpan(bean.reply_username, bean));
        } else {
            builder.append(buildThemeSpan(nickname, bean));
        }
        // For example, author "Li", reply target "Wang" and content "ok" produce "Li 回复 Wang :
        // ok".
        builder.append(" : ");
        String content = bean.content;
        builder.append(buildPlainSpan(content, position));
        tv_comment_content.setText(builder);
        // A transparent highlight keeps a tapped span from being drawn with a visible background.
        tv_comment_content.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        tv_comment_content.setMovementMethod(new CircleMovementMethod(
                Color.LTGRAY, Color.LTGRAY));
        // The whole row reports its position and the same item captured above; with no listener
        // set, the tap is ignored.
        tv_comment_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, bean);
            }
        });

        return tv_comment_content;
    }

    /**
     * Draws the comment content in the same grey as the TextView, without underline.
     */
    public SpannableString buildPlainSpan(final String content, final int pos) {
        SpannableString spanName = new SpannableString(content);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Matches the TextView's own colour, so the content reads as plain text while
                // still carrying a span.
                ds.setColor(0xff686868); // 评论内容颜色
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole string; empty content yields a zero-length span.
        spanName.setSpan(clickSpan, 0, spanName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanName;
    }

    public SpannableString buildThemeSpan(final String username,
                                          final CommentItem bean) {
        SpannableString spanName = new SpannableString(username);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The colour is looked up from R.color.theme_color each time the span is drawn.
                ds.setColor(getContext().getResources().getColor(R.color.theme_color));// 用户名字颜色
                ds.setUnderlineText(false);
            }
        };
        spanName.setSpan(clickSpan, 0, spanName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanName;
    }
}
