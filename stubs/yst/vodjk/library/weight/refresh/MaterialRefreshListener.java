// Stand-in for the private yst.vodjk.library MaterialRefreshListener: callbacks of MaterialRefreshLayout.
package yst.vodjk.library.weight.refresh;

public abstract class MaterialRefreshListener {
    /** Pulled down past the threshold. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Pulled up at the end of the list (or scrolled to its end) while load-more is on. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /** A refresh or load-more was finished by finishRefresh(). */
    public void onFinish() {
    }
}
