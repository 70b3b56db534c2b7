/*
 * A TextView that colours parts of its text with ForegroundColorSpans. It colours either a prefix
 * and a suffix in two colours, or an index range in one colour with the rest in another. Colour
 * arguments are colour resource ids resolved through getResources, not ARGB values. The two-part
 * setContent variants hide the view when the suffix is empty.
 */
package com.lanlalix.data.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlalix.data.R;

@SuppressLint("AppCompatCustomView")
public class SubTextView extends TextView {
    public SubTextView(Context context) {
        this(context, null);
    }


    public SubTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 改变一个内容中某一部分字体颜色
     *
     * @param startTxt 原内容前一部分
     * @param endTxt   原内容后一部分
     */
    public void setContent(String startTxt, String endTxt) {
        // Defaults: the prefix uses color_aaaaaa and the suffix color_222222.
        setContent(startTxt, endTxt, R.color.color_aaaaaa, R.color.color_222222);
    }

    public void setContent(String content) {
        setText(content);
    }

    /**
     * @param startTxt       原内容前一部分
     * @param endTxt         原内容后一部分
     * @param endSourceColor 后一部分颜色
     */
    public void setContent(String startTxt, String endTxt, int endSourceColor) {

        // Only the suffix colour is chosen; the prefix keeps color_aaaaaa.
        setContent(startTxt, endTxt, R.color.color_aaaaaa, endSourceColor);
    }

    /**
     * @param startTxt         原内容前一部分
     * @param endTxt           原内容后一部分
     * @param startSourceColor 前一部分颜色
     * @param endSourceColor   后一部分颜色
     */
    public void setContent(String startTxt, String endTxt, int startSourceColor, int endSourceColor) {
        // An empty or null suffix makes the view GONE; any other suffix makes it VISIBLE again, so
        // a reused view recovers.
        if (TextUtils.isEmpty(endTxt)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        // String concatenation turns a null endTxt into the text "null", though the view is then
        // GONE and that part gets no span.
        SpannableStringBuilder style = new SpannableStringBuilder(startTxt + endTxt);
        //设置字体颜色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(startSourceColor)), 0, startTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(endTxt)) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(endSourceColor)), startTxt.length(), startTxt.length() + endTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        //配置给TextView
        setText(style);
    }


    /**
     * @param startIndex       变色部分起始位置
     * @param endIndex         变色部分结束位置
     * @param startSourceColor 其余部分颜色
     * @param endSourceColor   变色部分颜色
     */
    public void setContentIndex(String content, int startIndex, int endIndex, int startSourceColor, int endSourceColor) {
        // Indices must satisfy 0 ≤ startIndex ≤ endIndex ≤ content.length() or setSpan throws;
        // "abcdef" with 2 and 4 colours "ab" and "ef" with the first colour and "cd" with the
        // second.
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        //设置字体颜色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(startSourceColor)), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(endSourceColor)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(startSourceColor)), endIndex, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //配置给TextView
        setText(style);
    }


}
