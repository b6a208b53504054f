package app.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull to refresh on a search page: runs the current query again. */
class RefreshListener(private val fragment: BaseSearchFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel.onQueryChanged(fragment.viewModel.query.value.orEmpty())
    }
}
