package liveplayer

/**
 * Holds plain sizes with no unit of its own.
 */
class PlayerLayout {
    var width = 0
    var height = 0
    var padding = 0
}
