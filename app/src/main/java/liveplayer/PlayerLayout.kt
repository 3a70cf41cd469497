package liveplayer

/**
 * View visibilities of the channel switcher and of its previous and next buttons.
 */
class PlayerLayout {
    var switcherVisibility = 0
    var nextVisibility = 0
    var previousVisibility = 0
}
