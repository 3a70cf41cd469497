/*
 * Serializable line and column pair that is compared by value; origin, (-1, -1), marks an unknown
 * location.
 */
package lookup

import java.io.Serializable

class Position(private val line: Int, private val column: Int) : Serializable {

    companion object {
        val origin: Position = Position(-1, -1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Position) return false
        return line == other.line && column == other.column
    }

    override fun hashCode(): Int {
        var result = line
        result = 31 * result + column
        return result
    }

    override fun toString(): String = "Position(line=$line, column=$column)"
}
