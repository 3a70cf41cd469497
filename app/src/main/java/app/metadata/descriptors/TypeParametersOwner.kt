/*
 * An empty interface; it declares no members.
 */
package app.metadata.descriptors

interface TypeParametersOwner
