/*
 * Sealed root type of the service list's entry and note rows.
 */
package app.epg.ui

sealed class ServiceListItem
