package app.epg.ui

/**
 * Empty: the payload ServiceListAdapter.showNote rebinds the rows with.
 */
class EmptyPlaceholder
