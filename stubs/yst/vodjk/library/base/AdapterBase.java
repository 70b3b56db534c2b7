// Stand-in for the private yst.vodjk.library AdapterBase: a ListView/GridView adapter over one row layout.
package yst.vodjk.library.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import yst.vodjk.library.utils.ViewHolder;

public abstract class AdapterBase<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mDatas;
    private final int layoutId;

    public AdapterBase(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder helper, T item);

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
