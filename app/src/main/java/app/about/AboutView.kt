/*
 * Lets the presenter hand the about screen its text, which may be null.
 */
package app.about

interface AboutView {

	fun showAboutText(text: String?)

}
