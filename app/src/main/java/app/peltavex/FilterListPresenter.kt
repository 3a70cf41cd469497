/*
 * Drives a paged, filterable catalog list. On first resume it loads the category, genre, country
 * and year filters, then requests pages whose query is the current items' parameters plus an
 * offset. Picking an item refreshes that filter's row; picking a new category reloads the genre
 * filter before the listing restarts. Paging progress lives in one shared PagingState, and
 * pageRequest marks an in-flight page so overlapping page loads are skipped. Results and failures
 * go to FilterListView as progress, empty, error and item updates.
 */
package app.peltavex

import app.core.LazyLoadInfo
import app.core.Maybe
import app.core.PagingState
import app.core.getObretroRepository
import app.core.getResourceProvider
import app.data.ResourceProvider
import app.obretro.ObretroRepository
import app.base.BasePresenter
import app.rx.observers.ConsumerSingleObserver
import com.galbero.nat.obretro.data.entity.FilterItem
import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.DataParameter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import app.rx.observers.isDisposed
import ru.nat.ektb4.R

class FilterListPresenter(private val view: FilterListView, private val block: Block) : BasePresenter(), VodListPresenter {

    private val obretroRepository: ObretroRepository = getObretroRepository()
    private val resourcesRepository: ResourceProvider = getResourceProvider()

    /**
     * Tracks loaded pages, loaded item count and end of list, and is reset before every fresh
     * listing.
     */
    private val loadHelper = PagingState(20)

    /**
     * Stays null until the filters load, then holds them in the order category, genre, country,
     * year; the genre entry is replaced in place when the category changes.
     */
    private var filters: MutableList<Filter>? = null

    /**
     * Points at the category filter, whose current title feeds the screen title.
     */
    private var selectedFilter: Filter? = null

    /**
     * Set while a page request runs and nulled when it succeeds or fails; cannotLoadMore checks it
     * so page requests do not overlap.
     */
    private var pageRequest: Disposable? = null

    /**
     * Keeps a mutable copy of the filters so the genre filter can be swapped later, selects the
     * category filter for the title and then starts the first page; on failure only the error
     * state is shown.
     */
    private fun loadFilters() {
        subscribeSingle(
                getFiltersSingle(block),
                ConsumerSingleObserver<List<Filter>>({ filters ->
                    this.filters = filters.toMutableList()

                    selectedFilter = this.filters?.find { it.id == "category_id" }

                    updateTitle()

                    view.setFilters(filters)

                    // This must come after the assignment above, because resetListing does nothing
                    // while filters is null or empty.
                    resetListing()
                }, {
                    view.hideProgress()
                    view.showError()
                }))
    }

    /**
     * Builds the query from the current filter items plus the count of items already loaded,
     * fetches one page and appends it to the view.
     */
    override fun loadNextPage() {
        if (!hasFilters() || cannotLoadMore()) {
            return
        }

        val filterSingle =
                loadHelper
                        .concatPagingWithFilter()
                        .flatMap { params ->
                            obretroRepository.getVodListWithParams(params)
                        }

        pageRequest = subscribeSingle(
                filterSingle,
                ConsumerSingleObserver<List<ObretroVodListItem>>({
                    pageRequest = null
                    loadHelper.onPageLoaded(it)

                    view.hideProgress()

                    // An empty result shows the empty state only while loadedPages is at most 1
                    // after onPageLoaded; an empty later page just appends nothing.
                    if (it.isEmpty() && (loadHelper.loadedPages <= 1)) {
                        view.showEmpty()
                    } else {
                        view.appendItems(it)
                    }
                }, {
                    pageRequest = null
                    view.hideProgress()
                    view.showError()
                }))
    }

    // Joins the paging offset with the parameters of every selected filter item.
    private fun PagingState.concatPagingWithFilter() =
            Single.zip<LazyLoadInfo, List<DataParameter>, List<DataParameter>>(
                    Single.just(this)
                            .map { it.getInfo() },
                    Single.just(filters!!)
                            .map { filters -> filters.collectParams() },
                    { loadInfo, params ->
                        params.withOffset(loadInfo)
                    }
            )

    /**
     * Flattens the parameters of each filter's current item in list order. An EmptyFilterItem adds
     * none, so an "any" choice leaves that filter out of the query.
     */
    private fun List<Filter>.collectParams(): List<DataParameter> {
        val result = mutableListOf<DataParameter>()

        forEach {
            result.addAll(it.currentItem.params)
        }

        return result
    }

    /**
     * Copies the parameters and appends an offset equal to the loaded item count; for example,
     * with 40 items loaded the last parameter is offset=40. The receiver is not modified.
     */
    private fun List<DataParameter>.withOffset(loadInfo: LazyLoadInfo): List<DataParameter> {
        val result = mutableListOf<DataParameter>()

        return result.apply {
            addAll(this@withOffset)

            add(DataParameter("offset", "${loadInfo.itemCount}"))
        }
    }

    /**
     * Clears paging state and the list, shows progress and cancels any in-flight page so its
     * result cannot land in the cleared list, then requests the first page.
     */
    private fun resetListing() {
        if (hasFilters()) {
            loadHelper.reset()

            view.clearItems()
            view.hideEmpty()
            view.hideError()
            view.showProgress()
            view.showLoading()

            pageRequest?.dispose()
            loadNextPage()
        }
    }

    /**
     * Passes null when no category filter is selected; otherwise it formats the category's current
     * title into the page title string.
     */
    private fun updateTitle() {
        view.setTitle(selectedFilter?.run {
            resourcesRepository.getString(R.string.obretro_catalog_page_title, currentTitle)
        })
    }

    override fun findFilter(filterId: String) = filters?.find { it.id == filterId }

    /**
     * Re-selecting the current item does nothing. Otherwise the filter's row is refreshed, and a
     * category change also updates the title. For an ObretroCategory, the genres of that category
     * are loaded into the genre slot before the listing restarts; any other change restarts the
     * listing at once.
     */
    override fun applyFilter(filter: Filter, item: FilterItem) {
        if (filter.currentItem != item) {
            filter.currentItem = item

            // The index is -1 when filters is null or this object is not an element of the list,
            // and then no row is refreshed.
            val position = filters?.indexOf(filter) ?: -1
            if (position >= 0) view.updateFilter(position)

            if (filter.id == "category_id") updateTitle()

            val selectedItem = filter.currentItem

            if (filter.id == "category_id" && selectedItem is ObretroCategory) {
                view.showProgress()

                subscribeSingle(
                        getGenresFilter(selectedItem),
                        ConsumerSingleObserver<Filter>({ genreFilter ->
                            filters?.indexOfFirst { it.id == "genre" }?.apply {
                                // If there is no genre entry, the list stays unchanged, but the
                                // listing is still reset below.
                                if (this < 0) return@apply

                                filters?.set(this, genreFilter)
                                view.updateFilter(this, genreFilter)
                            }

                            resetListing()
                        }, {
                            view.hideProgress()
                            view.showError()
                        })
                )
            } else {
                resetListing()
            }
        }
    }

    /**
     * The first resume loads the filters. Later resumes refresh the title, and they fetch a page
     * only if loadedPages is still zero.
     */
    override fun onResume() {
        super.onResume()
        if (!hasFilters()) {
            loadFilters()
        } else {
            updateTitle()
            if (!hasLoadedItems()) {
                loadNextPage()
            }
        }
    }

    private fun hasFilters() = !filters.isNullOrEmpty()

    /**
     * Keeps only supported categories and preselects the one whose id matches the block's
     * category_id, otherwise the first. The Single fails if that id is not among the supported
     * categories or if none is supported.
     */
    private fun getCategoriesFilter(block: Block): Single<Filter> {
        return obretroRepository.getCategories()
                .map { categories ->
                    categories.filter { it.supported }
                }.flatMap { categories ->
                    Single.just(block)
                            .map { block ->
                                Maybe.fromNullable(block.getDataParameter("category_id"))
                            }.map { categoryId ->
                                if (categoryId.isPresent) {
                                    categories.find { category -> category.id == categoryId.value!! }!!
                                } else {
                                    categories[0]
                                }
                            }.map { selectedCategory ->
                                Filter("category_id", categories, selectedCategory)
                            }
                }
    }

    /**
     * The supported countries, led by an "any country" item at index 0 that is the default, so the
     * initial choice adds no parameters.
     */
    private fun getCountryFilter(): Single<Filter> {
        return obretroRepository.getCountryFilters()
                .map { countryFilters ->
                    countryFilters.filter { it.supported }
                }.map { countryFilters ->
                    countryFilters as List<FilterItem>
                }.map { countryFilters ->
                    countryFilters.toMutableList()
                            .apply {
                                add(
                                        0,
                                        EmptyFilterItem(
                                                resourcesRepository.getString(R.string.filter_item_any_country)
                                        )
                                )
                            }
                }.map { filters ->
                    Filter("country", filters, filters[0])
                }
    }

    /**
     * The years, sorted by descending to and led by an "any year" default item.
     */
    private fun getYearFilter(): Single<Filter> {
        return obretroRepository.getYearFilters()
                .map { yearFilters ->
                    yearFilters.sortedByDescending { it.to }
                }.map { yearFilters ->
                    yearFilters as List<FilterItem>
                }.map { yearFilters ->
                    yearFilters.toMutableList()
                            .apply {
                                add(
                                        0,
                                        EmptyFilterItem(
                                                resourcesRepository.getString(R.string.filter_item_any_year)
                                        )
                                )
                            }
                }.map { filters ->
                    Filter("year", filters, filters[0])
                }
    }

    /**
     * The genres of the given category, led by an "any genre" default; used for the initial load
     * and on every category change.
     */
    private fun getGenresFilter(category: ObretroCategory) =
            obretroRepository.getGenres(category)
                    .map { genres ->
                        genres as List<FilterItem>
                    }.map { genres ->
                        genres.toMutableList()
                                .apply {
                                    add(
                                            0,
                                            EmptyFilterItem(
                                                    resourcesRepository.getString(R.string.filter_item_any_genre)
                                            )
                                    )
                                }
                    }.map { genres ->
                        createGenreFilter(genres)
                    }

    private fun createGenreFilter(filters: List<FilterItem>) = Filter("genre", filters, filters[0])

    /**
     * Categories load first because the genre request needs the selected category; then genres,
     * countries and years are fetched together. The zipper casts the result array back in argument
     * order, giving category, genre, country, year.
     */
    private fun getFiltersSingle(block: Block) = getCategoriesFilter(block)
            .flatMap { categoryFilter ->
                Single.zipArray<Filter, List<Filter>>(
                        {
                            it.map { filter -> filter as Filter }
                        },
                        Single.just(categoryFilter),
                        getGenresFilter(categoryFilter.currentItem as ObretroCategory),
                        getCountryFilter(),
                        getYearFilter()
                )
            }

    /**
     * True when the end of the list is reached or a page request is still pending.
     */
    private fun cannotLoadMore() = loadHelper.isEndReached() || !pageRequest.isDisposed

    private fun hasLoadedItems() = loadHelper.loadedPages > 0
}
