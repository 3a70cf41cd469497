/*
 * Sends analytics events to Yandex AppMetrica through one shared companion object, so all state
 * lives for the whole process. Every public method calls sendEvent, which encodes its label and
 * sub-labels as nested JSON. Timestamps, the set of shown banners and a main-thread Handler are
 * shared between calls. Order matters: startSession must run before trackPlayerCreated,
 * trackSessionStart before trackSessionStop, and onScreenResume cancels the exit report that
 * onScreenPause scheduled.
 */
package app.core

import android.os.Handler
import android.os.Looper
import com.galbero.natbase.App
import com.yandex.metrica.YandexMetrica
import org.json.JSONObject
import ru.nat.ektb4.R
import java.util.concurrent.TimeUnit

@Suppress("UNUSED")
class AnalyticsTracker internal constructor() {
    companion object EventReporter {
        /**
         * Bound to the main looper, so delayed exit reports run on the UI thread. Only
         * onScreenPause and onScreenResume use it.
         */
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Stops a banner from being counted twice in a session; startSession clears it.
         */
        private val shownBanners = mutableSetOf<String>()

        private var appStartTime: Long? = null
        private var videoStartTime: Long? = null

        /**
         * The event is dropped silently when the name is blank, when App.instance is null or when
         * the AppMetrica key resource is empty.
         */
        private fun sendEvent(eventName: String, eventData: String, vararg additionalKeys: String) {
            if (eventName.isBlank())
                return

            val applicationKey = App.instance?.getString(R.string.yandex_appmetrica_key)
            if (applicationKey.isNullOrEmpty()) {
                return
            }

            YandexMetrica.reportEvent(eventName, buildJsonString(eventData, *additionalKeys))
        }

        private fun buildJsonString(value: String, vararg additionalKeys: String): String =
            buildJsonObject(value, *additionalKeys).toString()

        // Each following argument becomes the value of the previous one: (a, b, c) => {"a":{"b":"c"}}
        private fun buildJsonObject(value: String, vararg additionalKeys: String): JSONObject =
            with(JSONObject()) {
                // With no sub-labels the label maps to an empty string, so reportButtonTap sends
                // {"Тап по кнопке \"X\"":""}.
                if (additionalKeys.isEmpty()) {
                    put(value, "")
                } else {
                    // One sub-label is stored as a plain string. Two or more recurse on the tail,
                    // one level per extra argument.
                    put(
                        value, if (additionalKeys.size == 1)
                            additionalKeys[0]
                        else
                            buildJsonObject(
                                additionalKeys[0],
                                *additionalKeys.copyOfRange(1, additionalKeys.size)
                            )
                    )
                }
                // Returns the filled object as the value of the with block.
                this
            }

        private fun reportExit(eventData: String) = sendEvent("Exit", eventData)

        fun trackScaleSwitch() =
            sendEvent("_Действие", "Изменение масштабирования", "В панели настроек")
        fun trackDrawerOpened() = sendEvent("_Действие", "Панель настроек", "_open")
        fun trackVolumePanelChange() =
            sendEvent("_Действие", "Изменение громкости", "В панели настроек")
        fun trackVolumeChanged() =
            sendEvent("_Действие", "Изменение громкости", "Свайпом")
        fun trackVolumeKey() =
            sendEvent("_Действие", "Изменение громкости", "Системное")
        fun reportButtonTap(buttonName: String) =
            sendEvent("_Тап", "Тап по кнопке \"$buttonName\"")
        fun onShowEpg() =
            sendEvent(
                "_Тап",
                "Тап по текущей передаче на экране \"Вся программа\""
            )

        fun reportMainTransferTap() =
            sendEvent("_Тап", "Тап по текущей передаче на главной")
        fun reportPlayerBackgroundTap() =
            sendEvent("_Тап", "Тап по фону плеера на главной")

        fun trackNewsOpen() =
            sendEvent("_Экран \"Все новости\"", "Экран \"Все новости\"", "_open")

        fun reportNewsOpened(title: String) =
            sendEvent("_Экран \"Все новости\"", "Экран одной новости", title)

        /**
         * Starts the clock for trackPlayerCreated and re-arms it to report once more in the new
         * session.
         */
        fun startSession() {
            appStartTime = System.currentTimeMillis()
            videoStartTime = null
            shownBanners.clear()
        }

        /**
         * Kept apart from appStartTime, so startSession does not reset a running player timer.
         */
        private var playerStartTime: Long? = null
        /**
         * Calling this again before trackSessionStop restarts the clock, so only the latest start
         * counts.
         */
        fun trackSessionStart() {
            playerStartTime = System.currentTimeMillis()
        }

        /**
         * Reports whole seconds, truncated (2.9 s gives 2). The start is cleared, so a second call
         * without trackSessionStart sends nothing.
         */
        fun trackSessionStop() {
            playerStartTime?.let { startTime ->
                val activeTime = (System.currentTimeMillis() - startTime) / 1000
                playerStartTime = null
                sendEvent("PlayerActiveTime", "Плеер", activeTime.toString())
            }
        }

        fun trackBanner(imageUrl: String, link: String?) {
            // A null or blank link is reported with a fixed placeholder value, so the event always
            // has a sub-label.
            sendEvent("_Баннер", imageUrl, if (link.isNullOrBlank()) "Нет ссылки" else link)
        }

        fun reportBannerShown(imageUrl: String) {
            // The URL is added after sendEvent even when sendEvent dropped the event, so a banner
            // shown while the key is missing is not reported again in that session.
            if (shownBanners.contains(imageUrl))
                return

            sendEvent("_Баннер", imageUrl, "Показы раз в сессию")
            shownBanners.add(imageUrl)
        }

        /**
         * A blank title schedules nothing. Otherwise the exit is sent after 7 seconds unless
         * onScreenResume runs first.
         */
        fun onScreenPause(title: String) =
            if (title.isBlank())
                Unit
            else
                handler.postDelayed(
                    { reportExit(title) },
                    TimeUnit.SECONDS.toMillis(7)
                )

        fun onScreenResume() {
            // Passing null removes every pending callback on this handler, so it cancels exit
            // reports scheduled by every paused screen, not just the last one.
            handler.removeCallbacksAndMessages(null)
        }

        fun trackErrorShown() {
            sendEvent("_Ошибка", "Что-то пошло не так")
        }

        fun trackEpgOpen() =
            sendEvent("_Витрина", "Экран \"Программа передач\"", "_open")
        fun reportSessionActivation() =
            sendEvent("_Витрина", "Главный экран", "_open")
        fun trackNewsScreenOpen() =
            sendEvent("_Витрина", "Экран \"Все новости\"", "_open")
        fun reportPlayerScreenOpened() =
            sendEvent("_Витрина", "Плеер", "_open")

        fun trackBrightnessPanelChange() = sendEvent(
            "_Действие",
            "Изменение яркости",
            "В панели настроек"
        )

        fun trackBrightnessChanged() = sendEvent(
            "_Действие",
            "Изменение яркости",
            "Свайпом"
        )

        /**
         * The label records the mode being switched to, SW or HW, as given by isSW.
         */
        fun trackModeChanged(isSW: Boolean) = sendEvent(
            "_Действие",
            if (isSW)
                "Смена режима воспроизведения SW"
            else
                "Смена режима воспроизведения HW",
            "В панели настроек"
        )

        fun trackEpgOpened() = sendEvent(
            "_Действие",
            "Открытие EPG",
            "Из плеера"
        )

        fun trackHintShown() = sendEvent(
            "_Действие",
            "Открытие подсказок",
            "В панели настроек"
        )

        fun trackPlayerCreated() {
            // Nothing is sent until startSession has set appStartTime. Setting videoStartTime
            // makes this report fire only once per session.
            appStartTime?.let {
                if (videoStartTime == null) {
                    videoStartTime = System.currentTimeMillis()
                    // toSeconds truncates, so a delay of 7900 ms gives 7, which falls in the 6..10
                    // bucket.
                    val startupDelaySeconds =
                        TimeUnit.MILLISECONDS.toSeconds(videoStartTime!!- it)

                    sendEvent(
                        "_Поведение",
                        "Задержка запуска видео после старта приложения",
                        when {
                            // Any value of 5 or less lands here, including a negative value if the
                            // clock moved backwards. Each range starts one above the previous
                            // one's end, so no value falls between buckets. Anything above 60 goes
                            // to the last one.
                            startupDelaySeconds <= 5 -> "От 0 до 5 секунд"
                            startupDelaySeconds in 6..10 -> "От 5 до 10 секунд"
                            startupDelaySeconds in 11..30 ->  "От 10 до 30 секунд"
                            startupDelaySeconds in 31..60 ->  "От 30 до 60 секунд"
                            else -> "От 60 секунд"
                        }
                    )
                }
            }
        }

        fun trackQualityChanged() {
            sendEvent(
                "_Действие",
                "Смена качества видео",
                "В панели настроек"
            )
        }
    }
}
