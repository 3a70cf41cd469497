package app.home.blocks

import com.galbero.natbase.data.entity.Block

class BlockItem(val block: Block) {
    var data: Any? = null

    var loaded: Boolean = false

    val hasData: Boolean
        get() = data != null

    val isLoadable: Boolean
        get() = block.loadable

    /**
     * Equality and hashCode use only block, so data and loaded never affect equality or hashing.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BlockItem) return false
        return other.block == block
    }

    override fun hashCode(): Int {
        return block.hashCode()
    }
}
