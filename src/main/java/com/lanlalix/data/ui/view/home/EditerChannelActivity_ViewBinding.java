/*
 * Binds EditerChannelActivity's two grids and its edit label, and routes clicks on the label and
 * the close icon to onViewClicked. The constructor looks up each required view, which throws if a
 * view is absent, and keeps the two clickable views. unbind uses them to detach the listeners and
 * clears the activity's fields.
 */
package com.lanlalix.data.ui.view.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlalix.data.R;
import com.lanlalix.data.weight.drag.DragGridView;
import com.lanlalix.data.weight.drag.OtherGridView;

public class EditerChannelActivity_ViewBinding implements Unbinder {

    private EditerChannelActivity target;

    private View tvEditerView;
    private View closeView;

    @UiThread
    public EditerChannelActivity_ViewBinding(EditerChannelActivity target, View source) {
        this.target = target;

        target.userGridView = Utils.findRequiredViewAsType(source, R.id.userGridView, "field 'userGridView'", DragGridView.class);
        target.otherGridView = Utils.findRequiredViewAsType(source, R.id.otherGridView, "field 'otherGridView'", OtherGridView.class);
        View view = Utils.findRequiredView(source, R.id.tv_editer, "field 'tvEditer' and method 'onViewClicked'");
        target.tvEditer = Utils.castView(view, R.id.tv_editer, "field 'tvEditer'", TextView.class);
        this.tvEditerView = view;
        // A debouncing listener, so a burst of rapid taps reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        // The close icon has no field on the activity; it is kept here only so that unbind can
        // remove its listener.
        view = Utils.findRequiredView(source, R.id.iv_close_editer, "method 'onViewClicked'");
        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditerChannelActivity target = this.target;
        // The target is nulled below, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.userGridView = null;
        target.otherGridView = null;
        target.tvEditer = null;

        this.tvEditerView.setOnClickListener(null);
        this.tvEditerView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
