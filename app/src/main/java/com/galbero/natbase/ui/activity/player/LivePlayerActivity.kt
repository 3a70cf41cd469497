/*
 * Runs the full-screen player screen: it wires the video surface, overlay controls, tutorial
 * hints, the episode or recommendation strip, a settings drawer with quality and mode choices, a
 * seek bar and a media session to one presenter. onCreate binds views, then creates the presenter,
 * then picks the layout for the current orientation. User input from taps, drawer choices, the
 * seek bar and the media session goes to the presenter. The presenter calls back through the
 * NewsPlayerView methods to update the views. Three pieces of state are shared across the
 * lifecycle callbacks: the last applied settings, the restoredFromPip flag and currentItem.
 */
package com.galbero.natbase.ui.activity.player

import app.core.AnalyticsTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.authorization.ui.AuthorizationFragment
import base.Presenter
import base.BaseItem
import app.buy.BuyFragment
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.player.LivePlayerQuality
import com.galbero.natbase.ui.view.LiveCommonHintView
import com.galbero.natbase.ui.view.LiveTouchHintView
import com.galbero.natbase.ui.view.OrientationLayout
import decoration.SpacingItemDecoration
import app.dialog.ErrorCallback
import app.live.epg.EpgFragmentFactory
import app.ui.adapter.EpisodeAdapter
import hints.HintAnimator
import liveplayer.LivePlayerView
import liveplayer.NewsPlayerView
import liveplayer.PlayerSettings
import app.base.BaseFragment
import player.controls.PlaybackController
import player.controls.PlayerActivity
import ru.nat.ektb4.R
import adapters.SerialEpisodeAdapter
import surface.VideoSurfaceView
import tutorial.TutorialOverlayController
import utils.RecyclerSetup
import app.base.ScreenUtils
import vod.VodEpisode
import vod.VodItemInfo
import vod.VodSeason

/**
 * Stop, pause, play and play/pause: the media session actions offered for every item.
 */
private const val PLAYBACK_ACTIONS = PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or
        PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE

/**
 * Implements NewsPlayerView so the presenter can drive every visible change; the system UI
 * visibility callback is implemented but does nothing.
 */
class LivePlayerActivity : PlayerActivity(), NewsPlayerView, ErrorCallback, View.OnSystemUiVisibilityChangeListener {
    /**
     * One builder is reused for every media session state, so each built state starts from
     * whatever the previous call set; buildPlaybackState overwrites the actions every time.
     */
    private val mediaSessionStateBuilder: PlaybackStateCompat.Builder

    private lateinit var colorView: View
    private lateinit var toolbarContainer: View
    private lateinit var fullscreenContent: View
    private lateinit var hintCommon: LiveCommonHintView
    private lateinit var hintTouch: LiveTouchHintView
    private lateinit var epgTitle: TextView
    private lateinit var recommendedView: RecyclerView
    private lateinit var recommendedErrorView: View
    private lateinit var recommendedLoadingView: View
    private lateinit var previousChannelView: View
    private lateinit var nextChannelView: View
    private lateinit var drawerLayout: DrawerLayout

    private lateinit var surfaceContainer: RelativeLayout
    private lateinit var surfaceView: VideoSurfaceView
    private lateinit var videoLoadView: View
    private lateinit var errorView: View
    private lateinit var settingsRootView: View
    private lateinit var settingsView: View
    private lateinit var liveControls: OrientationLayout

    private lateinit var channelSwitcherContainer: View
    private lateinit var recommendedContainer: View
    private lateinit var recommendedCaption: TextView

    private lateinit var presenter: LivePlayerView
    private lateinit var drawerListener: DrawerListener

    private lateinit var overlayController: TutorialOverlayController

    private lateinit var playPauseButton: View
    private lateinit var playPauseButtonCenter: ImageView
    private lateinit var modeRadioGroup: RadioGroup

    /**
     * Nullable because the layout may lack switch_scale; every use checks it first, and scaling is
     * skipped when it is absent.
     */
    private var scaleSettings: SwitchCompat? = null

    private lateinit var positionTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var seekBarHelper: SeekBarHelper

    /**
     * Null until the presenter first calls applySettings; the checks written as settings?.x ==
     * true treat that as false, so gestures and extra media actions stay off until then.
     */
    private var settings: PlayerSettings? = null

    /**
     * Set only by restoreItemFromBundle and cleared by onNewIntent, so the next onResume prepares
     * the item of the newest intent; playItem does not touch it.
     */
    private var currentItem: PlayerItem? = null

    /**
     * Assigned only when a non-empty Obretro season is shown; the episode adapter reads it at
     * click time, so a pick always uses the season shown last.
     */
    private lateinit var obretroSeason: ObretroVodSeason

    /**
     * Set in onPause while in picture-in-picture and cleared at the end of onResume; while it is
     * set, onStart and onStop take over the resume and suspend work that onPause and onResume
     * normally do.
     */
    private var restoredFromPip: Boolean = false

    /**
     * Created in onCreate and released only on a finishing path, either in onPause outside
     * picture-in-picture or in onStop after picture-in-picture.
     */
    private lateinit var mediaSession: MediaSessionCompat

    override fun getScreenName(): String
        = "Плеер"

    /**
     * Picture-in-picture exists only from Android N, so older versions always report false.
     */
    override val isInPipMode: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInPictureInPictureMode
        } else false

    /**
     * Valid only after initPresenter has run in onCreate, because the lateinit presenter is
     * returned directly.
     */
    public override fun getPlaybackController(): PlaybackController
        = presenter

    /**
     * Runs at construction, before any settings exist; the actions set here last only until the
     * first buildPlaybackState call replaces them.
     */
    init {
        mediaSessionStateBuilder = PlaybackStateCompat.Builder().apply {
            setActions(PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_PLAY_PAUSE)
        }
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen rectangle, and
     * the edges do not count; for example, a 50x40 view at (100,200) matches x from 101 to 149 and
     * y from 201 to 239, and a view with zero width never matches.
     */
    private fun isEventInView(event: MotionEvent, view: View): Boolean {
        val x = event.rawX
        val y = event.rawY
        val position = intArrayOf(0, 0)
        view.getLocationOnScreen(position)
        val minX = position[0]
        val maxX = minX + view.width
        val minY = position[1]
        val maxY = minY + view.height
        return x > minX && x < maxX && y > minY && y < maxY
    }

    /**
     * Splits seconds into parts with integer division; for example, 3725 gives "1:02:05", 125
     * gives "2:05", and 125 with forceShowHours gives "0:02:05".
     */
    private fun formatTime(timeInSeconds: Int, forceShowHours: Boolean): String {
        val seconds = timeInSeconds % 60
        val minutes = timeInSeconds / 60 % 60
        val hours = timeInSeconds / 3600
        return if (hours > 0 || forceShowHours) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else String.format("%d:%02d", minutes, seconds)
    }

    /**
     * Looks the views up again on each access; onCreate reads it once, when it builds the overlay
     * controller.
     */
    private val autoHideViews: Collection<View>
        get() = listOf<View>(
                findViewById(R.id.previous_channel),
                findViewById(R.id.img_play_or_pause_center),
                findViewById(R.id.next_channel),
                findViewById(R.id.player_live_bottom_control),
                findViewById(R.id.shadow_top_control),
                findViewById(R.id.ll_toolbar_container)
        )

    /**
     * Starts from the four base actions, adds skip-to-next when chromeVisible is true and
     * skip-to-previous when lockedOrientation is true; for example, chromeVisible true and
     * lockedOrientation false offer stop, pause, play, play/pause and next. The position is
     * reported as unknown at speed 1.0.
     */
    private fun buildPlaybackState(isPlaying: Boolean): PlaybackStateCompat {
        var actions: Long = if (settings?.chromeVisible == true) PLAYBACK_ACTIONS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT else PLAYBACK_ACTIONS
        if (settings?.lockedOrientation == true) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        return mediaSessionStateBuilder
                .setActions(actions)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build()
    }

    /**
     * bindViews calls this, and so does each orientation change; setOnClickListener replaces any
     * earlier listener, so calling it again does not stack handlers, and the safe calls skip views
     * the current layout lacks.
     */
    private fun bindClickListeners() {
        playPauseButton = findViewById(R.id.img_play_or_pause)
        playPauseButton.setOnClickListener { presenter.togglePlayPause() }

        playPauseButtonCenter = findViewById(R.id.img_play_or_pause_center)
        playPauseButtonCenter.setOnClickListener { presenter.togglePlayPause() }

        recommendedContainer.setOnClickListener { hideRecommended() }
        // Goes through handleEpgClick, which blocks repeat taps for a short time.
        findViewById<View>(R.id.img_epg_channel).setOnClickListener { this.handleEpgClick(it) }

        findViewById<View>(R.id.scale_button)?.setOnClickListener { performScaleClick() }

        // Asks the presenter for recommendations and at once shows the panel through onTouchHint;
        // the list fills in later through setRecommendedLoading and the season callbacks.
        findViewById<View>(R.id.img_recommended)?.setOnClickListener { presenter.loadRecommended(); onTouchHint() }
        findViewById<View>(R.id.img_settings)?.setOnClickListener { setDrawerOpen(true) }
        // The drawer is closed before the presenter handles the request, so whatever it opens is
        // not covered by the drawer.
        findViewById<View>(R.id.tv_reference)?.setOnClickListener {
            setDrawerOpen(false)
            presenter.onReferenceRequested()
        }

        // Passing true shows a snackbar when the system does not allow picture-in-picture; the
        // automatic entry from onUserLeaveHint passes false and stays silent.
        findViewById<View>(R.id.img_pip)?.setOnClickListener { enterPictureInPicture(true) }
        // A tap on the touch hint ends the tutorial. The view state is restored only when the
        // fade-out animation ends, but the presenter is told at once.
        findViewById<View>(R.id.rl_live_player_hint_touch_container)?.setOnClickListener {
            HintAnimator.animateOutWith(hintTouch, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setWindowBackground(true)
                    colorView.setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
                    setHintsVisible(true)
                    setGestureEnabled(true)
                }
            })
            presenter.onTouchHintShown()
        }
        // A tap on the common hint hides the overlay and swaps in the touch hint, which is the
        // second step of the tutorial that resetHintsAndControls starts.
        findViewById<View>(R.id.rl_live_player_common_hint_container)?.setOnClickListener {
            setHintsVisible(false)
            HintAnimator.swapHints(hintCommon, hintTouch)
        }
    }

    /**
     * Only ACTION_DOWN is handled and always consumed: hits on the next or previous buttons switch
     * channel, and any other spot toggles playback. Every other action returns false. The end
     * drawer is locked closed, so it opens only through setDrawerOpen, and DrawerListener unlocks
     * it only while it is open.
     */
    private fun setupDrawer() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        layout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (canHandleTouch()) {
                    if (isEventInView(event, nextChannelView)) {
                        playNextChannel()
                    } else if (isEventInView(event, previousChannelView)) {
                        playPreviousChannel()
                    } else {
                        presenter.onPlaybackToggle()
                    }
                }
                true
            } else {
                false
            }
        }
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        drawerListener = DrawerListener()
        layout.addDrawerListener(drawerListener)
        drawerLayout = layout
        // On KitKat and older this listener is never removed and runs on every layout pass. The
        // settings panel is padded so its top-left matches the toolbar, and its right and bottom
        // edges are inset by how far the bottom controls fall short of the full-screen content.
        // For example, content ending at x=1080 and controls spanning 0 to 1000 give a right
        // padding of 80. colorView takes the toolbar's top offset as its height.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val buffer = intArrayOf(0, 0)
                    toolbarContainer.getLocationInWindow(buffer)
                    val left = buffer[0]
                    val top = buffer[1]
                    fullscreenContent.getLocationInWindow(buffer)
                    val right = buffer[0] + fullscreenContent.width
                    val bottom = buffer[1] + fullscreenContent.height
                    liveControls.getLocationInWindow(buffer)
                    settingsView.setPadding(left, top, right - (buffer[0] + liveControls.width), bottom - (buffer[1] + liveControls.height))
                    val layoutParams = colorView.layoutParams
                    layoutParams.height = top
                    colorView.layoutParams = layoutParams
                }
            })
        }
    }

    /**
     * The switch has already flipped its own state when the click arrives, so isChecked is the new
     * value; performScaleClick reaches this same listener through performClick, so the scale
     * button is tracked in analytics too.
     */
    private fun setupScaleSwitch() {
        scaleSettings = findViewById(R.id.switch_scale)
        if (scaleSettings != null) {
            scaleSettings!!.setOnClickListener {
                AnalyticsTracker.trackScaleSwitch()
                presenter.setScaleEnabled(scaleSettings!!.isChecked)
            }
        }
    }

    /**
     * Fires on programmatic checks as well, so the group.check(R.id.rb_auto) in setQualities
     * selects auto quality in the presenter and closes the drawer; every change is tracked,
     * whatever the id.
     */
    private fun setupQualityGroup() {
        val group = findViewById<RadioGroup>(R.id.rg_video_quality)
        group?.setOnCheckedChangeListener { _, checkedId ->
            AnalyticsTracker.trackQualityChanged()
            when (checkedId) {
                R.id.rb_720p -> {
                    presenter.selectQuality720p()
                    setDrawerOpen(false)
                }
                R.id.rb_480p -> {
                    presenter.selectQuality480p()
                    setDrawerOpen(false)
                }
                R.id.rb_360p -> {
                    presenter.selectQuality360p()
                    setDrawerOpen(false)
                }
                R.id.rb_auto -> {
                    presenter.selectQualityAuto()
                    setDrawerOpen(false)
                }
            }
        }
    }

    /**
     * Each call creates a fresh SeekBarHelper, which sets max to 100 and registers itself,
     * replacing the previous listener and clearing any drag in progress; it runs again after every
     * orientation change.
     */
    private fun initSeekBar() {
        seekBar = findViewById(R.id.sb_video_time)
        seekBarHelper = SeekBarHelper(seekBar)
        positionTextView = findViewById(R.id.tv_start_player_time)
        durationTextView = findViewById(R.id.tv_end_player_time)
    }

    /**
     * A portrait tablet outside picture-in-picture gets a surface of screen height with a computed
     * top margin; every other case fills the container. The surface is added only when the
     * container is empty, so repeat calls only change its layout params. Each call registers a new
     * one-shot listener that centres the channel switcher.
     */
    private fun updateSurfaceLayout(isPortrait: Boolean) {
        val layoutParams: RelativeLayout.LayoutParams
        if (isPortrait && ScreenUtils.isTablet(resources) && !isInPipMode) {
            val screenHeight = ScreenUtils.getScreenHeight(windowManager)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            layoutParams.topMargin = ScreenUtils.getTopMargin(windowManager, screenHeight)
        } else {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (surfaceContainer.childCount == 0) {
            surfaceContainer.addView(surfaceView)
        }
        surfaceView.layoutParams = layoutParams
        val buttonSize = resources.getDimensionPixelSize(R.dimen.player_next_channel_size)
        channelSwitcherContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Once is enough: the new layout params lay the view out again, which would call
                // this listener without end.
                channelSwitcherContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val position = intArrayOf(0, 0)
                toolbarContainer.getLocationInWindow(position)
                val top = position[1]
                fullscreenContent.getLocationInWindow(position)
                val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The content top cancels out, so the margin is (content height - button size) / 2
                // - toolbar top; for example, 1080, 120 and 60 give 420.
                layoutParams.topMargin = (position[1] + fullscreenContent.height - position[1] - buttonSize) / 2 - top
                channelSwitcherContainer.layoutParams = layoutParams
            }
        })
    }

    /**
     * Must run first in onCreate: recommendedContainer is assigned before bindClickListeners uses
     * it, and the seek bar exists before the presenter can report progress. setupDrawer assigns
     * drawerLayout again later.
     */
    private fun bindViews() {
        surfaceContainer = findViewById(R.id.video_surface_container)
        surfaceView = VideoSurfaceView(this).apply { setId(R.id.bradbury_surface_gl) }
        videoLoadView = findViewById(R.id.pb_loading_indicator)
        errorView = findViewById(R.id.view_base_error_root)
        drawerLayout = findViewById(R.id.drawer_layout)
        settingsRootView = findViewById(R.id.player_settings_root)
        settingsView = findViewById(R.id.fl_player_setting_container)
        channelSwitcherContainer = findViewById(R.id.root_layout_live_channels)
        nextChannelView = findViewById(R.id.next_channel)
        previousChannelView = findViewById(R.id.previous_channel)
        liveControls = findViewById(R.id.player_live_bottom_control)
        recommendedContainer = findViewById(R.id.fl_recommended_container)
        recommendedCaption = findViewById(R.id.tv_recommended_caption)
        recommendedLoadingView = findViewById(R.id.pb_recommended_loading_indicator)
        recommendedErrorView = findViewById(R.id.recommended_error_image)
        recommendedView = findViewById(R.id.rv_player_recommendation)
        recommendedView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        epgTitle = findViewById(R.id.tv_sub_title)
        epgTitle.visibility = View.VISIBLE
        hintTouch = findViewById(R.id.player_live_hint_touch)
        hintCommon = findViewById(R.id.player_live_hint_common)
        hintCommon.setHintToolbarClickListener { HintAnimator.swapHints(hintCommon, hintTouch) }
        fullscreenContent = findViewById(R.id.fullscreen_content)
        toolbarContainer = findViewById(R.id.ll_toolbar_container)
        colorView = findViewById(R.id.color_view)
        findViewById<View>(R.id.placeholder_root)
        findViewById<View>(R.id.placeholder_image)
        modeRadioGroup = findViewById(R.id.rg_video_mode)
        // RadioGroup also fires this listener for programmatic checks, so setModeChecked from the
        // presenter sends the mode back through setPlaybackMode and closes the drawer.
        modeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            AnalyticsTracker.trackModeChanged(checkedId == R.id.rb_mode_sw)
            setPlaybackMode(checkedId)
            setDrawerOpen(false)
        }
        initSeekBar()
        bindClickListeners()
    }

    /**
     * Returns false while anything covers the player: the recommendation panel, a visible
     * full-screen or EPG fragment, the open drawer, or either hint. The EPG container is checked
     * only when the full-screen container holds no fragment.
     */
    private fun canHandleTouch(): Boolean {
        var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.full_screen_container)
        if (fragment == null) fragment = supportFragmentManager.findFragmentById(R.id.epg_screen_container)
        val isEpgShown = fragment != null && fragment.isVisible
        return !(recommendedContainer.visibility == View.VISIBLE || isEpgShown || drawerLayout.isDrawerOpen(GravityCompat.END) || hintCommon.visibility == View.VISIBLE || hintTouch.visibility == View.VISIBLE)
    }

    /**
     * rb_mode_sw maps to mode 1 and any other id maps to 0; setModeChecked maps the numbers back
     * the same way.
     */
    private fun setPlaybackMode(checkedId: Int) {
        presenter.setMode(if (checkedId == R.id.rb_mode_sw) 1 else 0)
    }

    /**
     * Undoes onTouchHint: hides the panel, clears the dim, enables gestures again and hides the
     * overlay hints.
     */
    private fun hideRecommended() {
        recommendedContainer.visibility = View.GONE
        colorView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        setGestureEnabled(true)
        setHintsVisible(false)
        overlayController.hideHints()
    }

    /**
     * Keeps the button unclickable for 200 ms after a tap, so a quick double tap opens the EPG
     * only once.
     */
    private fun handleEpgClick(view: View) {
        view.isClickable = false
        view.postDelayed({ view.isClickable = true }, 200L)
        presenter.onEpgRequested()
    }

    private fun playObretroEpisode(season: ObretroVodSeason, episode: ObretroEpisode) {
        hideRecommended()
        val item = presenter.getCurrentItem()
        // The episode list can outlive the item it was built for. When the current item is no
        // longer obretro_vod the pick is dropped, though the panel is still hidden.
        if (item?.type != "obretro_vod") return
        presenter.playEpisode(item.info as ObretroVodItemInfo, season, episode)
    }

    private fun toggleScale() {
        if (scaleSettings != null) {
            scaleSettings!!.toggle()
            presenter.setScaleEnabled(scaleSettings!!.isChecked)
        }
    }

    /**
     * The pick is dropped when the current item is no longer of type vod, but the panel is hidden
     * first either way; the info is cast to VodItemInfo on that assumption.
     */
    private fun onVodEpisodeSelected(episode: VodEpisode) {
        hideRecommended()
        val item = presenter.getCurrentItem()
        if (item?.type != "vod") return
        presenter.switchTo(item.info as VodItemInfo, episode)
    }

    /**
     * Reads the parcelable under "extra_item". A missing extra or a null bundle leaves currentItem
     * null, so the next onResume tries again.
     */
    private fun restoreItemFromBundle(bundle: Bundle?) {
        val item: PlayerItem? = bundle?.getParcelable("extra_item")
        if (item != null) {
            currentItem = item
            presenter.prepareItem(item)
        }
    }

    /**
     * Returns null when there is no scale switch, and then nothing happens.
     */
    private fun performScaleClick(): Boolean? {
        return scaleSettings?.performClick()
    }

    /**
     * Switching channel restarts the overlay auto-hide timer, so the controls stay visible for the
     * new channel.
     */
    private fun playNextChannel() {
        presenter.selectNextChannel()
        overlayController.resetOverlayTimer()
    }

    private fun playPreviousChannel() {
        presenter.selectPreviousChannel()
        overlayController.resetOverlayTimer()
    }

    /**
     * The icon can be an ImageView itself or a group whose first child is an ImageView; in any
     * other case only the visibility changes, and a layout without img_recommended is left alone.
     */
    private fun setRecommendedIcon(@DrawableRes iconRes: Int, visibility: Int) {
        val iconView = findViewById<View>(R.id.img_recommended)
                ?: return
        iconView.visibility = visibility
        var imageView: ImageView? = null
        if (iconView is ImageView) {
            imageView = iconView
        } else if (iconView is ViewGroup && iconView.childCount > 0) {
            val child = iconView.getChildAt(0)
            if (child is ImageView) imageView = child
        }
        imageView?.setImageResource(iconRes)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.tinted_back)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Starts the tutorial: it dims the screen, shows the common hint, drops the window background,
     * dims the overlay and blocks gestures until the touch hint is dismissed.
     */
    private fun resetHintsAndControls() {
        colorView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent20))
        HintAnimator.showHint(hintCommon)
        setWindowBackground(false)
        overlayController.dimOverlay()
        setGestureEnabled(false)
    }

    /**
     * Only opening is tracked in analytics; closing goes straight to the drawer.
     */
    private fun setDrawerOpen(shouldOpen: Boolean) {
        if (shouldOpen) {
            AnalyticsTracker.trackDrawerOpened()
            drawerLayout.openDrawer(GravityCompat.END)
        } else {
            drawerLayout.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * The presenter gets this activity; the listeners bound earlier call the presenter only when
     * they fire, so creating it after bindViews is enough.
     */
    private fun initPresenter() {
        presenter = PlayerPresenter(this, this)
    }

    /**
     * Converts milliseconds to seconds by integer division before formatting, so 1999 ms shows as
     * 0:01.
     */
    private fun updateTimeLabels(position: Int, duration: Int) {
        durationTextView.text = formatTime(duration / 1000, false)
        positionTextView.text = formatTime(position / 1000, false)
    }

    /**
     * Uses 4:3 when the scale switch is checked and 16:9 otherwise. Below Android O, or without
     * the system feature, nothing happens and no message is shown.
     */
    private fun enterPictureInPicture(trackAnalytics: Boolean) {
        if (!isPipSupported) {
            if (trackAnalytics) showShortSnackbar(getString(R.string.error_pip_disabled))
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            val numerator = if (scaleSettings != null && scaleSettings!!.isChecked) 4 else 16
            val denominator = if (scaleSettings != null && scaleSettings!!.isChecked) 3 else 9
            val params = PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(numerator, denominator))
                    .build()
            enterPictureInPictureMode(params)
        }
    }

    /**
     * Checks the picture-in-picture app-op for this process's uid and package name. From Q the
     * unsafe variant is used, and anything other than MODE_ALLOWED, including any state before O,
     * counts as not supported.
     */
    val isPipSupported: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), "ru.nat.ektb4")
            } else {
                manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), "ru.nat.ektb4")
            }) == AppOpsManager.MODE_ALLOWED)
        } else false

    /**
     * Shows the recommendation panel over a dimmed screen and blocks gestures; hideRecommended
     * reverses every step.
     */
    public override fun onTouchHint() {
        recommendedContainer.visibility = View.VISIBLE
        colorView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent20))
        setGestureEnabled(false)
        setHintsVisible(true)
        overlayController.dimOverlay()
    }

    /**
     * Only in fullscreen settings does a single tap stop playback; onFling is the matching start.
     */
    override fun onSingleTap(event: MotionEvent) {
        if (settings?.fullscreen == true)
            presenter.onPlaybackStop()
    }

    /**
     * An empty title hides the subtitle row instead of leaving a blank line.
     */
    override fun setDescription(title: String) {
        epgTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        epgTitle.text = title
    }

    override fun showObretroSeason(season: ObretroVodSeason) {
        recommendedCaption.text = getString(R.string.season_caption, season.order)
        if (season.isEmpty) {
            recommendedErrorView.visibility = View.VISIBLE
            recommendedView.visibility = View.GONE
            return
        }
        recommendedErrorView.visibility = View.GONE
        recommendedView.visibility = View.VISIBLE
        obretroSeason = season
        val adapter = recommendedView.adapter
        // The adapter is reused while the type matches, and a pick plays in the season shown last.
        // Changing between Obretro and VOD episodes installs a new adapter; the spacing decoration
        // is added once.
        if (adapter is EpisodeAdapter) {
            // The non-null assertion assumes a season that is not empty always has an episode
            // list.
            adapter.setItems(season.episodes!!.toList())
        } else {
            val newAdapter = EpisodeAdapter { playObretroEpisode(obretroSeason, it) }
            newAdapter.setItems(season.episodes!!.toList())
            recommendedView.adapter = newAdapter
            RecyclerSetup.setup(recommendedView)
            if (recommendedView.itemDecorationCount == 0) recommendedView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.padding_common_small), true))
        }
    }

    /**
     * The unselected button shows the play state; the media session also reports paused, with
     * actions rebuilt from the current settings.
     */
    override fun showPlayButton() {
        playPauseButton.isSelected = false
        playPauseButtonCenter.setImageResource(R.drawable.ic_play_center)
        mediaSession.setPlaybackState(buildPlaybackState(false))
    }

    /**
     * Setting isChecked does not call the switch's click listener, so the presenter is not called
     * back for a value it supplied.
     */
    override fun setZoomEnabled(checked: Boolean) {
        if (scaleSettings != null) scaleSettings!!.isChecked = checked
    }

    override fun onVolumeChanged() {
        overlayController.onVolumeChanged()
    }

    override fun setControlsVisible(shown: Boolean) {
        if (shown) {
            overlayController.showOverlay()
        } else {
            overlayController.hideOverlay()
        }
    }

    override fun onFling(event: MotionEvent) {
        if (settings?.fullscreen == true)
            presenter.onPlaybackStart()
    }

    /**
     * The flag is not used. The layouts are switched and laid out again, the surface is resized,
     * and listeners and the seek bar are bound again, before the presenter refreshes, so its
     * callbacks reach the new views.
     */
    override fun onOrientationLandscape(initial: Boolean) {
        liveControls.showLandscapeLayout()
        liveControls.requestLayout()
        hintTouch.showLandscapeLayout()
        hintTouch.requestLayout()
        hintCommon.showLandscapeLayout()
        hintCommon.requestLayout()
        updateSurfaceLayout(false)
        bindClickListeners()
        initSeekBar()
        presenter.refreshLayout()
    }

    /**
     * Same flow as the Obretro case: the caption uses the season number, an empty season shows the
     * error view, and the adapter is reused while it is a SerialEpisodeAdapter.
     */
    override fun showVodSeason(season: VodSeason) {
        recommendedCaption.text = getString(R.string.season_caption, season.number)
        if (season.isEmpty) {
            recommendedErrorView.visibility = View.VISIBLE
            recommendedView.visibility = View.GONE
            return
        }
        recommendedErrorView.visibility = View.GONE
        recommendedView.visibility = View.VISIBLE
        val adapter = recommendedView.adapter
        if (adapter is SerialEpisodeAdapter) {
            adapter.setItems(season.episodes.toList())
        } else {
            val newAdapter = SerialEpisodeAdapter(::onVodEpisodeSelected)
            newAdapter.setItems(season.episodes.toList())
            recommendedView.adapter = newAdapter
            RecyclerSetup.setup(recommendedView)
            if (recommendedView.itemDecorationCount == 0) recommendedView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.padding_common_small), true))
        }
    }

    /**
     * Large screens return at once, so they keep the landscape layout that onCreate chose for
     * them.
     */
    override fun onOrientationPortrait(initial: Boolean) {
        if (isLargeScreen()) return
        liveControls.showPortraitLayout()
        liveControls.requestLayout()
        hintTouch.showPortraitLayout()
        hintTouch.requestLayout()
        hintCommon.showPortraitLayout()
        hintCommon.requestLayout()
        updateSurfaceLayout(true)
        bindClickListeners()
        initSeekBar()
        presenter.refreshLayout()
    }

    override fun setInteractive(interactive: Boolean) {
        if (interactive) {
            overlayController.showOverlay()
        } else {
            overlayController.lockOverlay()
        }
    }

    /**
     * Neighbour channels are not shown on this screen, so both setters do nothing.
     */
    override fun setNextChannel(channel: Channel?) {}

    override fun setPreviousChannel(channel: Channel?) {}

    override fun onSettingsUpdated(settings: PlayerSettings) {
        // The hint shows the channel switcher only when the switcher container is visible and at
        // least one of next or previous is visible.
        hintCommon.setChannelSwitcherVisibility(if (settings.layout.switcherVisibility == View.VISIBLE && (settings.layout.nextVisibility == View.VISIBLE || settings.layout.previousVisibility == View.VISIBLE)) View.VISIBLE else View.GONE)
        hintCommon.setRecommendedType(settings.hintStyle)
        // When a hint is already on screen the tutorial is not started again; the hint content
        // above is still refreshed.
        if (hintCommon.visibility == View.VISIBLE || hintTouch.visibility == View.VISIBLE) return
        AnalyticsTracker.trackHintShown()
        hintTouch.setTapToScrollVisible(settings.fullscreen)
        resetHintsAndControls()
    }

    /**
     * Stored for the gesture and media session checks. The seek bar and time labels follow
     * pipEnabled; INVISIBLE keeps their space in the layout.
     */
    override fun applySettings(settings: PlayerSettings) {
        this.settings = settings
        val visibility = if (settings.pipEnabled) View.VISIBLE else View.INVISIBLE
        seekBar.visibility = visibility
        positionTextView.visibility = visibility
        durationTextView.visibility = visibility
        // SERIAL shows the episodes icon, NONE hides the icon, and any other style shows the
        // recommendation icon.
        setRecommendedIcon(
                if (settings.hintStyle == LiveCommonHintView.RecommendedType.SERIAL) R.drawable.ic_episodes else R.drawable.ic_recommend,
                if (settings.hintStyle == LiveCommonHintView.RecommendedType.NONE) View.GONE else View.VISIBLE)
        findViewById<View>(R.id.img_pip)?.visibility = if (settings.hasSystemPip) View.VISIBLE else View.GONE
        channelSwitcherContainer.visibility = settings.layout.switcherVisibility

        findViewById<View>(R.id.previous_channel_container)?.visibility = settings.layout.previousVisibility
        findViewById<View>(R.id.next_channel_container)?.visibility = settings.layout.nextVisibility
        playPauseButton.visibility = if (!settings.controlsVisible) View.GONE else View.VISIBLE
    }

    /**
     * Left and right double taps change scaling only outside fullscreen; the centre double tap
     * does so whenever settings exist.
     */
    override fun onDoubleTapLeft(event: MotionEvent) {
        if (settings != null && !settings!!.fullscreen) toggleScale()
    }

    /**
     * A show request is ignored while a hint is visible, the drawer is visible or the seek bar is
     * being dragged; otherwise it calls hideHints. A hide request calls hideAll.
     */
    override fun setHintsVisible(visible: Boolean) {
        if (visible) {
            if (hintCommon.visibility == View.VISIBLE || hintTouch.visibility == View.VISIBLE || drawerLayout.isDrawerVisible(GravityCompat.END) || seekBarHelper.isTracking()) return
            overlayController.hideHints()
        } else {
            overlayController.hideAll()
        }
    }

    /**
     * Runs after each fragment change. Without a dialog the dialog layout is reset; with neither a
     * full-screen nor a dialog fragment the screen locks landscape again; gestures stay off while
     * an EPG or dialog fragment exists.
     */
    override fun onBackStackChanged() {
        val dialogFragment = supportFragmentManager.findFragmentById(getDialogContainerId())
        if (dialogFragment == null) resetDialogLayout()
        if (supportFragmentManager.findFragmentById(R.id.full_screen_container) == null && dialogFragment == null) lockLandscape()
        setGestureEnabled(supportFragmentManager.findFragmentById(R.id.epg_screen_container) == null && dialogFragment == null)
        if (isTouchEnabled()) colorView.setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
    }

    /**
     * The info-dialog flag is read before the base reset runs; on small screens, if the dialog was
     * shown, landscape is locked again afterwards.
     */
    override fun resetDialogLayout() {
        val isInfoDialogShown = isInfoDialogShown()
        super.resetDialogLayout()
        if (!isLargeScreen() && isInfoDialogShown) lockLandscape()
    }

    /**
     * A null title becomes an empty string.
     */
    override fun setTitle(title: String?) {
        setToolbarTitle(title ?: "")
    }

    override fun showAuthorization(item: BaseItem?) {
        showDialogFragment(AuthorizationFragment.FACTORY.create(item), "FRAGMENT_TAG_AUTHORIZATION")
    }

    override fun close() {
        finish()
    }

    override fun onDoubleTapRight(event: MotionEvent) {
        if (settings != null && !settings!!.fullscreen) toggleScale()
    }

    override fun hideMessage() {
        errorView.visibility = View.GONE
    }

    override fun showBuyDialog(item: BaseItem?) {
        showFragment(BuyFragment.factory.create(item), "DIALOG_TAG_BUY")
    }

    /**
     * Prepares the item without updating currentItem.
     */
    fun playItem(playerItem: PlayerItem) {
        presenter.prepareItem(playerItem)
    }

    /**
     * Types 1, 2 and 3 map to 720p, 480p and 360p, and the buttons for missing types are hidden. A
     * checked quality that is still offered is applied again directly. Otherwise auto is checked,
     * which runs the group listener. For example, 480p checked and a new list without type 2
     * switches to auto.
     */
    override fun setQualities(qualities: Array<LivePlayerQuality>) {
        val group = findViewById<RadioGroup>(R.id.rg_video_quality)
        val checkedId = group.checkedRadioButtonId
        val q720 = LivePlayerQuality.findByType(qualities, 1)
        findViewById<View>(R.id.rb_720p).visibility = if (q720 != null) View.VISIBLE else View.GONE
        val q480 = LivePlayerQuality.findByType(qualities, 2)
        findViewById<View>(R.id.rb_480p).visibility = if (q480 != null) View.VISIBLE else View.GONE
        val q360 = LivePlayerQuality.findByType(qualities, 3)
        findViewById<View>(R.id.rb_360p).visibility = if (q360 != null) View.VISIBLE else View.GONE
        if (checkedId == R.id.rb_720p && q720 != null) presenter.selectQuality720p()
        else if (checkedId == R.id.rb_480p && q480 != null) presenter.selectQuality480p()
        else if (checkedId == R.id.rb_360p && q360 != null) presenter.selectQuality360p()
        else group.check(R.id.rb_auto)
    }

    override fun showChannel(channel: Channel?) {
        AnalyticsTracker.trackEpgOpened()
        setGestureEnabled(false)
        setHintsVisible(false)
        // Gestures and hints are turned off before the EPG fragment replaces whatever the
        // container held; a null channel passes a null id.
        replaceFragment(R.id.epg_screen_container, EpgFragmentFactory.newInstance(channel?.id), "epg_fragment")
        // The tint is applied 125 ms later, after the fragment transaction has started.
        colorView.postDelayed({ colorView.setBackgroundColor(ContextCompat.getColor(this@LivePlayerActivity, R.color.player_color_view)) }, 125)
    }

    /**
     * The throwable is ignored; both showError overloads only reveal the same error view.
     */
    override fun showError(e: Throwable) {
        errorView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        videoLoadView.visibility = View.GONE
    }

    override fun showLoading() {
        videoLoadView.visibility = View.VISIBLE
    }

    /**
     * Progress updates are skipped while the user drags, so the thumb does not jump under the
     * finger.
     */
    override fun onPlaybackProgress(position: Long, duration: Long) {
        if (seekBarHelper.isTracking()) return
        seekBarHelper.update(position, duration)
        updateTimeLabels(position.toInt(), duration.toInt())
    }

    /**
     * The search fragment is popped at once, before the result goes to the presenter; a null
     * result only closes it.
     */
    override fun onSearchResult(searchResult: BaseItem?) {
        super.onSearchResult(searchResult)
        supportFragmentManager.popBackStackImmediate()
        if (searchResult != null) presenter.onCommand(searchResult)
    }

    override fun showError() {
        errorView.visibility = View.VISIBLE
    }

    /**
     * Same pattern as search: the service screen is popped, then a non-null item goes to the
     * presenter.
     */
    override fun onServiceSelected(service: ServiceItem, item: BaseItem?) {
        super.onServiceSelected(service, item)
        supportFragmentManager.popBackStackImmediate()
        if (item != null) presenter.onCommand(item)
    }

    /**
     * When the presenter has nothing to play, the screen closes.
     */
    override fun onNoCommand() {
        finish()
    }

    override fun onCommand(command: BaseItem) {}

    /**
     * On phones, fragments open in portrait; onBackStackChanged locks landscape again once no
     * full-screen or dialog fragment remains.
     */
    override fun <T : Presenter> showFragment(fragment: BaseFragment<T>, tag: String?) {
        if (!isLargeScreen()) lockPortrait()
        super.showFragment(fragment, tag)
    }

    /**
     * With a dialog fragment shown, back closes the whole screen; an open drawer is closed next;
     * only then does the default back handling run.
     */
    override fun onBackPressed() {
        val dialogFragment = supportFragmentManager.findFragmentById(getDialogContainerId())
        if (dialogFragment != null) {
            finish()
            return
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END)
            return
        }
        super.onBackPressed()
    }

    /**
     * The order matters: views are bound before the presenter is created, the scale switch is
     * bound after it, and the overlay controller exists before the orientation setup refreshes the
     * presenter.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_live_player)
        bindViews()
        setupQualityGroup()
        setupToolbar()
        setupDrawer()
        setupVolumeControl()
        setupBrightnessControl()
        updateSurfaceLayout(!isLargeScreen())
        initPresenterAndLayout()
        setupScaleSwitch()
        setupHeadsetListener()
        // The session gets transport actions through MediaSessionCallback; it becomes active only
        // in onResume or onStart.
        mediaSession = MediaSessionCompat(this, "hlsplayer").apply {
            setCallback(MediaSessionCallback())
        }
        // The auto-hide list is read once here, so the overlay controller keeps these view
        // instances.
        overlayController = TutorialOverlayController(findViewById(R.id.shadow_top_control), findViewById(R.id.shadow_bottom_control), window.decorView, autoHideViews)
        overlayController.attach(this)
        // Phones follow the current orientation, and an undefined orientation sets up neither
        // layout; large screens always use landscape, with the flag set to false.
        if (!isLargeScreen()) {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> onOrientationLandscape(true)
                Configuration.ORIENTATION_PORTRAIT -> onOrientationPortrait(true)
            }
        } else {
            onOrientationLandscape(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * currentItem is cleared and the intent replaced, so onResume prepares the item from the new
     * extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        currentItem = null
        setIntent(intent)
    }

    /**
     * In picture-in-picture, playback continues and the overlay is shown, and the flag hands the
     * later work to onStart and onStop. Otherwise the session is deactivated and playback
     * suspended, and the session is also released when finishing.
     */
    override fun onPause() {
        super.onPause()
        if (isInPipMode) {
            restoredFromPip = true
            overlayController.showOverlay()
        } else {
            if (isFinishing) {
                mediaSession.isActive = false
                mediaSession.release()
                presenter.suspendPlayback()
            } else {
                mediaSession.isActive = false
                presenter.suspendPlayback()
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    /**
     * After picture-in-picture the session and presenter are not resumed again, because onPause
     * did not suspend them; the flag is then cleared, and an item is prepared from the intent if
     * none is set.
     */
    override fun onResume() {
        super.onResume()
        if (!restoredFromPip) {
            mediaSession.isActive = true
            presenter.onResume()
        }
        restoredFromPip = false
        if (currentItem == null) restoreItemFromBundle(intent.extras)
    }

    /**
     * Reached with the flag still set only when the screen starts again after picture-in-picture
     * without a resume in between; the resume work runs here instead.
     */
    override fun onStart() {
        super.onStart()
        if (restoredFromPip) {
            mediaSession.isActive = true
            presenter.onResume()
        }
    }

    /**
     * After picture-in-picture, playback is suspended here, because onPause skipped it, and the
     * session is released when finishing. The presenter is always released, told whether the
     * screen is finishing.
     */
    override fun onStop() {
        super.onStop()
        if (restoredFromPip) {
            presenter.suspendPlayback()
            if (isFinishing) {
                mediaSession.isActive = false
                mediaSession.release()
            }
        }
        presenter.release(isFinishing)
    }

    /**
     * Leaving the app through Home enters picture-in-picture automatically when settings allow it,
     * without the snackbar.
     */
    override fun onUserLeaveHint() {
        if (settings?.hasSystemPip == true) enterPictureInPicture(false)
    }

    /**
     * Dialogs also lock phones to portrait before they open.
     */
    override fun <T : Presenter> showDialogFragment(fragment: BaseFragment<T>, tag: String?) {
        if (!isLargeScreen()) lockPortrait()
        super.showDialogFragment(fragment, tag)
    }

    /**
     * The selected button shows the pause icon; the media session reports playing.
     */
    override fun showPauseButton() {
        playPauseButton.isSelected = true
        playPauseButtonCenter.setImageResource(R.drawable.ic_pause_center)
        mediaSession.setPlaybackState(buildPlaybackState(true))
    }

    /**
     * Only the fixed qualities are hidden; the auto button stays.
     */
    override fun clearQualities() {
        findViewById<View>(R.id.rb_720p).visibility = View.GONE
        findViewById<View>(R.id.rb_480p).visibility = View.GONE
        findViewById<View>(R.id.rb_360p).visibility = View.GONE
    }

    override fun setModeChecked(mode: Int) {
        val rb: RadioButton? = findViewById(if (mode == 1) R.id.rb_mode_sw else R.id.rb_mode_hw)
        rb?.isChecked = true
    }

    /**
     * The list is shown again when loading ends, even if a season callback had hidden it.
     */
    override fun setRecommendedLoading(loading: Boolean) {
        recommendedLoadingView.visibility = if (loading) View.VISIBLE else View.GONE
        recommendedView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onDoubleTapCenter(event: MotionEvent) {
        if (settings != null) toggleScale()
    }

    override fun setControlsEnabled(enabled: Boolean) {
        seekBarHelper.setEnabled(enabled)
    }

    protected fun initPresenterAndLayout() {
        initPresenter()
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {}

    override fun setRecommendedCaption(title: String?) {
        recommendedCaption.text = title
    }

    override fun scheduleControlsHide() {
        overlayController.resetOverlayTimer()
    }

    /**
     * While playing the controls hide again after a while; while paused they stay, unless the
     * user is seeking.
     */
    override fun showPlayingState(seeking: Boolean) {
        overlayController.showOverlay()
    }

    override fun showPausedState(seeking: Boolean) {
        if (seeking) overlayController.showOverlay() else overlayController.lockOverlay()
    }

    /**
     * True while the screen is started, which includes picture-in-picture.
     */
    override fun isPlayerVisible(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * An unplugged headset pauses playback, so the sound does not move to the speaker.
     */
    override fun onHeadsetChanged() {
        presenter.pause()
    }

    /**
     * Listener for the SeekBar.
     */
    inner class SeekBarHelper(private val seekBar: SeekBar) : SeekBar.OnSeekBarChangeListener {
        /**
         * True only between the start and the stop of a user drag; update, setProgressSafe and the
         * activity's progress callback all check it.
         */
        private var isTracking: Boolean = false

        init {
            seekBar.max = 100
            seekBar.setOnSeekBarChangeListener(this)
        }

        fun isTracking(): Boolean {
            return isTracking
        }

        fun setEnabled(enabled: Boolean) {
            seekBar.isEnabled = enabled
        }

        /**
         * One percent is duration / 100 in integer steps; for example, a duration of 200000 and a
         * position of 50000 give 2000 per percent and a progress of 25. A duration under 100 gives
         * 0 per percent, and the progress becomes 0 without dividing.
         */
        fun update(position: Long, duration: Long) {
            if (isTracking) return
            val durationInPercent = duration / 100
            val positionInPercent = if (durationInPercent == 0L) 0L else position / durationInPercent
            setProgressSafe(positionInPercent.toInt())
        }

        fun setProgressSafe(progress: Int) {
            if (isTracking) return
            seekBar.progress = progress
        }

        /**
         * Only user drags update the labels, as a preview. The new position is progress times
         * duration / 100; for example, 25 and 200000 give 50000, shown as 0:50. A zero or negative
         * duration skips the preview.
         */
        override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (!isTracking || !fromUser) return
            val duration = presenter.getDuration()
            if (duration <= 0) return
            val position = progress * duration / 100
            updateTimeLabels(position, duration)
        }

        /**
         * While dragging, the overlay is dimmed and gestures and hints are turned off, so a drag
         * cannot also toggle playback.
         */
        override fun onStartTrackingTouch(bar: SeekBar?) {
            isTracking = true
            overlayController.dimOverlay()
            setGestureEnabled(false)
            setHintsVisible(false)
        }

        /**
         * The flag is cleared before seeking, so progress updates resume. The presenter gets the
         * percentage from 0 to 100, not a time.
         */
        override fun onStopTrackingTouch(bar: SeekBar?) {
            isTracking = false
            presenter.seekTo(bar!!.progress)
            setGestureEnabled(true)
            setHintsVisible(true)
        }
    }

    /**
     * Handler for the Drawer listener.
     */
    inner class DrawerListener : DrawerLayout.SimpleDrawerListener() {
        /**
         * Unlocked while open so the drawer can be swiped closed; the settings view gets its
         * margin, and the overlay and gestures are paused.
         */
        override fun onDrawerOpened(view: View) {
            setSettingsViewMarginIfNeed(settingsRootView)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
            overlayController.dimOverlay()
            setGestureEnabled(false)
        }

        override fun onDrawerClosed(drawerView: View) {
            // Locked closed again, so only setDrawerOpen can reopen it; hints and gestures return.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
            setHintsVisible(true)
            setGestureEnabled(true)
        }
    }

    /**
     * Maps media session transport commands to the presenter; skip next and previous switch
     * channels, the same as the on-screen buttons but without resetting the overlay timer.
     */
    private inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onPause() {
            super.onPause()
            presenter.pause()
        }

        override fun onPlay() {
            super.onPlay()
            presenter.play()
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            presenter.selectNextChannel()
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            presenter.selectPreviousChannel()
        }
    }

}
