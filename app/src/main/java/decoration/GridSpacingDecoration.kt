package decoration

/**
 * The grid form of SpacingItemDecoration, built as GridSpacingDecoration(spanCount, spacing).
 */
typealias GridSpacingDecoration = SpacingItemDecoration
