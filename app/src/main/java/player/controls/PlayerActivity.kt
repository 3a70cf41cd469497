/*
 * Base screen for a video player that turns touch gestures and two settings panels into screen
 * brightness and music-stream volume changes, and locks the screen orientation. dispatchTouchEvent
 * feeds every touch to a gesture detector built on touchHandler, except while the playback
 * controller reports seeking. Overrides such as adjustBrightness, adjustVolume and skipForward
 * apply what the implemented listener interfaces request. setupBrightnessControl and
 * setupVolumeControl take starting values from intent extras or system settings and keep panel,
 * window and listener in step. Showing a fragment or dialog turns gestures off and
 * resetDialogLayout turns them back on; audioManager and gestureDetector exist only after
 * onCreate.
 */
package player.controls

import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.core.view.GestureDetectorCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import base.Presenter
import app.core.AnalyticsTracker
import app.headset.HeadsetMonitor
import app.base.BaseFragment
import app.player.gesture.PlayerControlListener
import app.player.gesture.PlayerGestureListener
import app.tutorial.TapHintView
import app.base.ScreenUtils
import com.galbero.natbase.ui.view.PlayerSettingsControl
import ru.nat.ektb4.R
import widgets.SettingsCallback

abstract class PlayerActivity : BaseOrientationActivity(), PlayerCallbacks, PlayerControlListener {
    /**
     * Created in onCreate, so a touch dispatched before onCreate would fail on this uninitialized
     * property.
     */
    private lateinit var gestureDetector: GestureDetectorCompat
    private var headsetReceiver: HeadsetMonitor? = null
    private var brightnessControl: PlayerSettingsControl? = null
    private var volumeControl: PlayerSettingsControl? = null
    /**
     * Set in onCreate, so setupVolumeControl, adjustVolume and onKeyUp must only run after it.
     */
    private lateinit var audioManager: AudioManager
    private var leftTapHandler: TapHintView? = null
    private var rightTapHandler: TapHintView? = null
    /**
     * Drives the gesture detector and holds the gesture-enabled, brightness and volume state that
     * the rest of the class reads.
     */
    private val touchHandler = PlayerGestureListener(this, this)
    /**
     * A separate listener instance that only receives ACTION_DOWN events from the gesture view; it
     * does not share touchHandler's flags.
     */
    private val gestureHandler = PlayerGestureListener(this, this)

    /**
     * Runs after every setContentView overload, so each layout must contain player_getsture,
     * tap_left_view and tap_right_view, otherwise calls on the missing views fail.
     */
    private fun initTapViews() {
        val view = findViewById<View>(R.id.player_getsture)
        view.setOnTouchListener { v, e -> this.onGestureTouch(v, e) }
        val tapLeftView = findViewById<View>(R.id.tap_left_view)
        tapLeftView.background =
            VectorDrawableCompat.create(resources, R.drawable.background_tap_to_scroll_left, theme)
        leftTapHandler = TapHintView(tapLeftView)
        val tapRightView = findViewById<View>(R.id.tap_right_view)
        tapRightView.background =
            VectorDrawableCompat.create(resources, R.drawable.background_tap_to_scroll_right, theme)
        rightTapHandler = TapHintView(tapRightView)
    }

    /**
     * True only for an explicit intent whose component class name contains the billing client
     * package; null and implicit intents without a component give false.
     */
    private fun isBillingIntent(intent: Intent?): Boolean {
        intent?.let {
            it.component?.className?.let { className ->
                return className.contains("com.android.billingclient")
            }
        }
        return false
    }

    /**
     * ACTION_DOWN reaches gestureHandler only while gestures are on and touchHandler is not mid
     * brightness or volume change; returning false leaves the event unconsumed so the view keeps
     * getting it.
     */
    private fun onGestureTouch(v: View, e: MotionEvent): Boolean {
        val action = e.action
        if (isTouchEnabled() && action == MotionEvent.ACTION_DOWN && !touchHandler.isBrightnessChanged && !touchHandler.isVolumeChanged) {
            gestureHandler.onDown(e)
        }
        return false
    }

    /**
     * Enabled gives a fully transparent window colour, disabled the transparent20 colour.
     */
    protected fun setWindowBackground(enabled: Boolean) {
        ScreenUtils.setWindowColor(window, if (enabled) R.color.transparent else R.color.transparent20)
    }

    /**
     * -1 means no stored value, which callers treat as fall back to the current level.
     */
    protected fun readBrightnessArg(instance: Bundle?): Int {
        if (instance != null) {
            return instance.getInt(ARG_BRIGHTNESS_VALUE, -1)
        }
        return -1
    }

    fun isTouchEnabled(): Boolean {
        return touchHandler.isGesturesEnabled
    }

    protected fun readVolumeArg(instance: Bundle?): Int {
        if (instance != null) {
            return instance.getInt(ARG_VOLUME_VALUE, -1)
        }
        return -1
    }

    /**
     * value is a 0 to 1 fraction: the panel gets it on a 0 to 255 scale, so 0.5 gives round(127.5)
     * = 128, while the window gets it clamped to 0.01..1, so 0.005 becomes 0.01 and 1.2 becomes
     * 1.0.
     */
    override fun adjustBrightness(value: Double) {
        getPlaybackController().onPlaybackToggle()
        onVolumeChanged()
        brightnessControl?.setCurrentProgress(Math.round(value * 255).toInt())
        val attributes = window.attributes
        attributes.screenBrightness = when {
            value > 1.0f -> {
                1.0f
            }

            value < 0.01f -> {
                0.01f
            }

            else -> {
                value.toFloat()
            }
        }
        // Changes to the attributes object only take effect once it is assigned back to the
        // window.
        window.attributes = attributes
    }

    /**
     * With no brightness panel in the layout the field stays null and nothing is set up; otherwise
     * the start value comes from the intent extra, or else the system level.
     */
    protected fun setupBrightnessControl() {
        val control = this.findViewById<PlayerSettingsControl?>(R.id.brightness_control)
        brightnessControl = control
        if (control == null) return
        val attributes = window.attributes
        val brightnessArg: Int = readBrightnessArg(intent.extras)
        val brightness: Int
        if (brightnessArg != -1) {
            brightness = brightnessArg
        } else {
            var systemBrightness = -1
            try {
                systemBrightness = Settings.System.getInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
                val autoMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE
                )
                // In automatic mode the user's adjustment is added on top of the base level
                var autoBright = 0.0f
                // The adjustment setting is read only on Lollipop and later and only in automatic
                // mode; otherwise it adds nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && autoMode) {
                    autoBright = Settings.System.getFloat(
                        contentResolver,
                        "screen_auto_brightness_adj"
                    )
                }
                // The adjustment is scaled to the 0 to 255 range: a system level of 100 with an
                // adjustment of 0.2 gives 100 + 51 = 151.
                systemBrightness += (autoBright * 255).toInt()
            } catch (e: Settings.SettingNotFoundException) {
                // If the first lookup fails systemBrightness stays -1; if only the mode or
                // adjustment lookup fails, the plain system level is kept.
                Log.e(TAG, e.message, e)
            }
            // Can be -1 when the system level could not be read, and that value is then shown and
            // passed on unchanged.
            brightness = systemBrightness
        }
        control.setTitle(R.string.player_setting_brightness)
        control.setMaxProgress(255)
        control.setCurrentProgress(brightness)
        control.callback = object : SettingsCallback {
            override fun onStopTracking() {
                AnalyticsTracker.trackBrightnessPanelChange()
            }

            override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 51 gives 51 / 255 = 0.2 as window brightness.
                    val f = progress / 255.0f
                    // Keeps the gesture listener's idea of the level matching the slider, so a
                    // later swipe continues from here.
                    touchHandler.setBrightness(f.toDouble())
                    // Reuses the attributes object captured when the panel was set up, and assigns
                    // it back below.
                    val attrs = attributes
                    attrs.screenBrightness = when {
                        f > 1.0f -> {
                            1.0f
                        }

                        f < 0.01f -> {
                            0.01f
                        }

                        else -> {
                            f
                        }
                    }
                    // Only user drags change the window; programmatic setCurrentProgress calls are
                    // ignored by the fromUser check.
                    window.attributes = attrs
                }
            }
        }
        // Seeds the gesture listener with the start level as a fraction, e.g. 128 / 255.0 ≈ 0.502.
        touchHandler.setBrightness(brightness / 255.0)
    }

    /**
     * A SecurityException from the audio service is logged; if it comes from the first reads, the
     * panel keeps no title, range or callback.
     */
    protected fun setupVolumeControl() {
        val control = this.findViewById<PlayerSettingsControl?>(R.id.volume_control)
        volumeControl = control
        if (control == null) return
        try {
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val volumeArg = readVolumeArg(intent.extras)
            // The intent extra wins over the live stream volume; -1 means none was passed.
            val volume = if (volumeArg != -1) volumeArg else currentVolume
            control.setTitle(R.string.player_setting_volume)
            control.setMaxProgress(maxVolume)
            control.setCurrentProgress(volume)
            control.callback = object : SettingsCallback {
                override fun onStopTracking() {
                    AnalyticsTracker.trackVolumePanelChange()
                }

                override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        try {
                            // User drags set the level directly and play the system feedback
                            // sound; a refused change is only logged.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND)
                        } catch (e: SecurityException) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                }
            }
        } catch (ex: SecurityException) {
            Log.e(TAG, ex.message, ex)
        }
    }

    override fun onSingleTap(event: MotionEvent) {
    }

    /**
     * Shows the right tap hint, or only cancels any toast when the layout has no hint view.
     */
    override fun onSeekForwardRequested() {
        val handler = this.rightTapHandler
        if (handler == null) {
            this.cancelToast()
        } else {
            handler.show()
        }
    }

    /**
     * value is a 0 to 1 fraction of the stream maximum: with a maximum of 15, 0.4 gives round(6.0)
     * = 6, and nothing changes when the target equals the current level or lies outside 0..max.
     */
    override fun adjustVolume(value: Double) {
        onVolumeChanged()
        var streamVolume: Int
        var streamMaxVolume: Int
        try {
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } catch (ex: SecurityException) {
            Log.e(TAG, ex.message, ex)
            return
        }
        try {
            val nextVolume = Math.round(value * streamMaxVolume).toInt()
            if (nextVolume != streamVolume && nextVolume >= 0 && nextVolume <= streamMaxVolume) {
                // Step one level at a time towards the target volume
                val progression: IntProgression
                // The range excludes the current level and includes the target, so going from 5 to
                // 8 sets 6, 7 and 8, showing the system volume UI at each step.
                if (streamVolume > nextVolume) {
                    progression = IntProgression.fromClosedRange(
                        streamVolume - 1,
                        nextVolume,
                        -1
                    )
                } else {
                    progression =
                        IntProgression.fromClosedRange(streamVolume + 1, nextVolume, 1)
                }
                var first = progression.first
                val last = progression.last
                val step = progression.step
                // Guards against an empty progression before looping from first to last inclusive.
                if ((step > 0 && first <= last) || (step < 0 && last <= first)) {
                    while (true) {
                        volumeControl?.setCurrentProgress(first)
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, first, AudioManager.FLAG_SHOW_UI)
                        // Stopping on equality makes the target level the last one set.
                        if (first == last) {
                            break
                        }
                        first += step
                    }
                }
            }
        } catch (ex: SecurityException) {
            Log.e(TAG, ex.message, ex)
        }
    }

    /**
     * Read by onGestureTouch through isTouchEnabled, so this also gates forwarding of ACTION_DOWN.
     */
    fun setGestureEnabled(enabled: Boolean) {
        touchHandler.isGesturesEnabled = enabled
    }

    protected abstract fun getPlaybackController(): PlaybackController

    protected abstract fun onOrientationLandscape(fullscreen: Boolean)

    protected abstract fun onOrientationPortrait(fullscreen: Boolean)

    /**
     * The monitor is only registered in onResume, so this must be called before then to take
     * effect; without it the pause and resume calls do nothing.
     */
    protected fun setupHeadsetListener() {
        headsetReceiver = HeadsetMonitor(this, this::onHeadsetUnplugged)
    }

    protected fun onHeadsetUnplugged() {
        onHeadsetChanged()
    }

    protected abstract fun onVolumeChanged()

    override fun onDoubleTap(event: MotionEvent) {
    }

    override fun onLongPress(event: MotionEvent) {
    }

    override fun onShowPress(event: MotionEvent) {
    }

    override fun onDoubleTapLeft(event: MotionEvent) {
    }

    override fun onDoubleTapRight(event: MotionEvent) {
    }

    /**
     * Dialog layout reset is the point where gestures come back on after showFragment,
     * showDialogFragment or applyDialogLayout turned them off.
     */
    override fun resetDialogLayout() {
        super.resetDialogLayout()
        setGestureEnabled(true)
    }

    /**
     * While the user is seeking the gesture detector sees no events; on ACTION_UP a volume change
     * is tracked in preference to a brightness change, and at most one of them is tracked.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val handled = if (!getPlaybackController().isUserSeeking()) {
            gestureDetector.onTouchEvent(ev)
        } else false
        if(ev!=null){
            if(ev.action == MotionEvent.ACTION_UP) {
                when {
                    touchHandler.isVolumeChanged -> AnalyticsTracker.trackVolumeChanged()
                    touchHandler.isBrightnessChanged -> AnalyticsTracker.trackBrightnessChanged()
                }
            }
        }
        // super always runs, so child views still get the touch even when the detector handled it.
        return super.dispatchTouchEvent(ev) || handled
    }

    /**
     * The snackbar's extra bottom padding in pixels: 48dp on tablets (96 px at density 2.0) and 0 otherwise.
     */
    override fun getSnackbarBottomOffset(): Int {
        return if (ScreenUtils.isTablet(this)) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48.0f, resources.displayMetrics
            ).toInt()
        } else 0
    }

    /**
     * Gestures stay off while the fragment is shown, until resetDialogLayout.
     */
    override fun <T : Presenter> showFragment(fragment: BaseFragment<T>, tag: String?) {
        super.showFragment(fragment, tag)
        setGestureEnabled(false)
    }

    /**
     * Landscape goes fullscreen only on non-large screens; portrait on a large screen re-locks to
     * sensor landscape instead of showing portrait; any other value is only logged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationLandscape(!isLargeScreen())
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLargeScreen()) {
                lockSensorLandscape()
            } else {
                onOrientationPortrait(true)
            }
        } else {
            Log.w(TAG, "Unknown configuration orientation: $orientation")
        }
    }

    /**
     * Large screens may rotate between both landscape directions, others stay fixed landscape.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.trackPlayerCreated()
        if (isLargeScreen()) {
            lockSensorLandscape()
        } else {
            lockLandscape()
        }
        gestureDetector = GestureDetectorCompat(this, touchHandler)
        gestureDetector.setOnDoubleTapListener(touchHandler)
        // With long press disabled the detector never reports long presses, matching the empty
        // onLongPress.
        gestureDetector.setIsLongpressEnabled(false)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
    }

    /**
     * After a hardware volume key changes the level, the panel is re-read from the stream so it
     * shows the new value.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (volumeControl != null && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            AnalyticsTracker.trackVolumeKey()
            volumeControl?.setCurrentProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Paired with onResume so the headset receiver is only registered while the screen is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        headsetReceiver?.unregister()
    }

    override fun onResume() {
        super.onResume()
        headsetReceiver?.register()
    }

    /**
     * Stored under the same keys the read helpers use; a missing panel is saved as 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_VOLUME_VALUE, volumeControl?.getProgress() ?: 0)
        outState.putInt(ARG_BRIGHTNESS_VALUE, brightnessControl?.getProgress() ?: 0)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.trackSessionStart()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        AnalyticsTracker.trackSessionStop()
    }

    override fun <T : Presenter> showDialogFragment(fragment: BaseFragment<T>, tag: String?) {
        super.showDialogFragment(fragment, tag)
        setGestureEnabled(false)
    }

    override fun onSeekBackwardRequested() {
        val handler = this.leftTapHandler
        if (handler == null) {
            this.cancelToast()
        } else {
            handler.show()
        }
    }

    /**
     * Without a left hint view the skip is shown as a toast instead.
     */
    override fun skipBackward(seconds: Int) {
        val handler = this.leftTapHandler
        if (handler == null) {
            showToast("Backward $seconds seconds")
        } else {
            handler.setSeconds(seconds)
        }
    }

    @CallSuper
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initTapViews()
    }

    /**
     * Only tablets are changed: portrait clears the right padding, landscape on a non-large screen
     * pads the right by the navigation bar width, and large landscape screens are left as they
     * are.
     */
    fun setSettingsViewMarginIfNeed(view: View) {
        if (!ScreenUtils.isTablet(this)) {
            return
        }
        val orientation = resources.configuration.orientation
        // The view must sit inside a DrawerLayout, otherwise this cast throws.
        val layoutParams = view.layoutParams as DrawerLayout.LayoutParams
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.setPadding(view.paddingLeft, view.paddingTop, 0, view.paddingBottom)
        } else if (!isLargeScreen()) {
            val barWidth = ScreenUtils.navigationBarWidth(this)
            view.setPadding(view.paddingLeft, view.paddingTop, barWidth, view.paddingBottom)
        }
        view.layoutParams = layoutParams
    }

    // Leaving the player closes it, except when the billing flow is opened
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        if (!this.isBillingIntent(intent)) {
            finish()
        }
    }

    /**
     * Same rule as startActivity: the player finishes unless the billing flow was launched.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (!this.isBillingIntent(intent)) {
            finish()
        }
    }

    /**
     * Gestures are turned off while a dialog layout is applied.
     */
    override fun applyDialogLayout(fragment: Fragment) {
        super.applyDialogLayout(fragment)
        setGestureEnabled(false)
    }

    /**
     * Without a right hint view the skip is shown as a toast instead.
     */
    override fun skipForward(seconds: Int) {
        val handler = this.rightTapHandler
        if (handler == null) {
            showToast("Forward $seconds seconds")
        } else {
            handler.setSeconds(seconds)
        }
    }

    @CallSuper
    override fun setContentView(view: View?) {
        super.setContentView(view)
        initTapViews()
    }

    @CallSuper
    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initTapViews()
    }

    /**
     * The two keys are shared by the read helpers and onSaveInstanceState.
     */
    companion object {
        private const val TAG = "11111"
        private const val ARG_BRIGHTNESS_VALUE = "ARG_BRIGHTNESS_VALUE"
        private const val ARG_VOLUME_VALUE = "ARG_VOLUME_VALUE"
    }
}
