package app.blocks

/**
 * A range of a nested list: the index of its first element and the number of elements, as
 * HomePresenter.onItemLoad reports the VOD items appended to a "vod" block.
 */
data class IntPair(val first: Int, val second: Int)
