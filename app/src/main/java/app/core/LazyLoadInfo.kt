package app.core

data class LazyLoadInfo(
    val pagesLoaded: Int,
    val pageSize: Int
) {
    /**
     * Pages are 1-based. After 2 pages of 10, pageNumber is 3 and itemCount is 20.
     */
    val pageNumber get() = pagesLoaded + 1
    val itemCount = pagesLoaded * pageSize
}
