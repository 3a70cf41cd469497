/*
 * Contract for recording each name lookup with its file, position, scope name and scope kind.
 * DoNothingTracker discards every record and reports isEnabled as false.
 */
package lookup

interface LookupTracker {
    fun record(
        filePath: String,
        position: Position,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String
    )

    val isEnabled: Boolean

    object DoNothingTracker : LookupTracker {
        override fun record(
            filePath: String,
            position: Position,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String
        ) {
        }

        override val isEnabled: Boolean
            get() = false
    }
}
