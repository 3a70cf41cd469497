package app.epg.ui

/**
 * Private and empty, so nothing outside this file can refer to it.
 */
private class EmptyPlaceholder
