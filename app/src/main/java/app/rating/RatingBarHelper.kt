/*
 * Turns taps on a list of image indicators into a rating: tapping the indicator at index i sets
 * rating i + 1 and reports it to the listener.
 */
package app.rating

import android.widget.ImageView
import ru.nat.ektb4.R

internal class RatingBarHelper(
  private val indicators: List<ImageView>,
  private val listener: (Int) -> Unit,
) {
  var rating: Int = 0
    private set

  init {
    indicators.forEachIndexed { index, imageView ->
      imageView.setOnClickListener { setRating(index + 1) }
    }
  }

  private fun setRating(newRating: Int) {
    rating = newRating

    // A rating of 3 fills indices 0 to 2.
    for ((index, indicator) in indicators.withIndex()) {
      indicator.setImageResource(
        if (index < newRating)
          R.drawable.ic_rate_filled
        else
          R.drawable.ic_rate,
      )
    }

    listener.invoke(newRating)
  }
}
