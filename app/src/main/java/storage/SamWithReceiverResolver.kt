package storage

/**
 * Resolves SAM conversions whose lambda gets the first parameter as its receiver.
 */
interface SamWithReceiverResolver
