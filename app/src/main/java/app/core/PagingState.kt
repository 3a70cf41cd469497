package app.core

class PagingState(private val pageSize: Int = 10) {
    private var endReached = false
    var loadedPages = 0
        private set

    val isEndReached: Boolean
        get() = endReached

    fun nextLoadInfo(): LazyLoadInfo? {
        return if (endReached) null else LazyLoadInfo(loadedPages, pageSize)
    }

    fun onPageLoaded(page: List<*>) {
        loadedPages++
        if (page.size < pageSize) {
            endReached = true
        }
    }

    fun reset() {
        loadedPages = 0
        endReached = false
    }
}
