/*
 * Counts loaded pages for lazy loading: getInfo describes the next page, onPageLoaded advances and
 * marks the end on a short page, and reset starts over.
 */
package app.core

class PagingState(private val pageSize: Int = 10) {
    private var endReached = false
    var loadedPages = 0
        private set

    fun isEndReached(): Boolean = endReached

    /**
     * The next page to load; throws NoSuchElementException once the end is reached.
     */
    fun getInfo(): LazyLoadInfo {
        return if (endReached) throw NoSuchElementException("All pages are loaded") else LazyLoadInfo(loadedPages, pageSize)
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
