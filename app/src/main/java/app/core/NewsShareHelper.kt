/*
 * Builds a shareable Firebase short dynamic link for a news item. The deep link points at the
 * app's links host with the news id as a query parameter, and it carries Android, iOS and
 * social-preview settings. The result comes back as a Task, which the caller must observe to get
 * the short link or the failure.
 */
package app.core

import android.content.Context
import android.net.Uri
import com.galbero.natbase.data.entity.News
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import ru.nat.ektb4.R

object NewsShareHelper {
    fun createShareLink(context: Context, news: News): Task<ShortDynamicLink> {
        // Nothing is built synchronously. The returned Task completes once Firebase has created
        // the short link.
        return Firebase.dynamicLinks.shortLinkAsync {
            // The id is put into the query string as it stands, with no encoding.
            setLink(
                Uri.parse("https://${context.getString(R.string.links_host)}/news/?id=${news.id}")
            )
            setDomainUriPrefix("https://links.example")

            androidParameters {
                setMinimumVersion(1)
            }

            iosParameters(context.getString(R.string.ios_bundle_Id)) {
                setFallbackUrl(Uri.parse(context.getString(R.string.ios_fallback_url)))
                // iPhone and iPad fall back to the same URL from resources.
                setIpadFallbackUrl(Uri.parse(context.getString(R.string.ios_fallback_url)))
            }

            socialMetaTagParameters {
                val imageLink = news.imageLink
                // The preview image is set only when the item has a non-blank image link.
                if (!imageLink.isNullOrBlank()) {
                    try {
                        setImageUrl(Uri.parse(imageLink))
                    } catch (ex: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                }
                // The title is always set, even when the image could not be.
                setTitle(news.name)
            }
        }
    }
}
