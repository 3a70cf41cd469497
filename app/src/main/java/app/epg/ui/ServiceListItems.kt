/*
 * Row types for the services list; each holds only the data its row shows.
 */
package app.epg.ui

import subscription.SubscriptionItem

/**
 * The rows of the services list: a service with its store details, and the HTML note after them.
 */
class ServiceEntryItem(val item: SubscriptionItem) : ServiceListItem()

class NoteItem(val text: String) : ServiceListItem()
