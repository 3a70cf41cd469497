package app.util2

/**
 * Base of the comparison helpers.
 */
abstract class ComparableUtilsBase
