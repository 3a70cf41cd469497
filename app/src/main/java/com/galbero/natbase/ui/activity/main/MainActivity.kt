/*
 * Hosts the app's screens in a full-screen container and a dialog sheet, and routes callbacks from
 * dialogs, search and service pickers back to the screen that should act on them. On a fresh start
 * it shows the main screen and starts the background loading jobs. Most callbacks first pop the
 * top back-stack entry immediately, so the screen that raised them is gone before
 * commandFragment() looks up the screen underneath. Back presses go through onBackPressed. There a
 * StoppableFragment closes the activity, and a CommandFragment may keep the press.
 */
package com.galbero.natbase.ui.activity.main

import android.os.Bundle
import app.authorization.ui.AuthorizationFragment
import base.Presenter
import base.BaseItem
import app.home.blocks.BlockListFragment
import app.buy.BuyFragment
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.service.BackgroundJobService
import app.player.commands.EmptyCommand
import app.player.commands.StopCommand
import app.core.AnalyticsTracker
import app.dialog.ConnectionCallback
import app.dialog.ErrorCallback
import app.dialog.newGeneralErrorDialog
import app.dialog.newNoConnectionDialog
import player.controls.BaseOrientationActivity
import fragments.CommandFragment
import app.base.BaseFragment
import mainscreen.MainCallbacks
import mainscreen.MainScreenFactory
import mainscreen.StoppableFragment
import app.profile.ProfileFragment
import ru.nat.ektb4.R

class MainActivity : BaseOrientationActivity(), MainCallbacks, ErrorCallback, ConnectionCallback {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    // Runs only on first creation. After a recreation the fragment manager restores the screens
    // itself, and the background jobs are not started again.
    if (savedInstanceState == null) {
      showMainScreen()
      // Registers this device's push token if it changed (or unregisters it with push off).
      BackgroundJobService.startRefreshPushToken()
      // The partner catalogue's configuration, the texts, and the signed-in user with their services.
      BackgroundJobService.startLoadObretroConfig()
      BackgroundJobService.startLoadDescriptions()
      BackgroundJobService.startUpdateUser()
      BackgroundJobService.startUpdateServices()
    }
  }

  override fun showMainScreen() {
    replaceFragment(R.id.full_screen_container, MainScreenFactory.create())
  }

  override fun showScreen(screen: Screen) {
    AnalyticsTracker.startSession()
    AnalyticsTracker.reportSessionActivation()
    // Null when the activity was started without data, so the block list gets no deep link.
    val deepLink = intent.data?.toString()
    replaceFragment(R.id.full_screen_container, BlockListFragment.newInstance(screen, deepLink))
  }

  override fun showBuyDialog(command: BaseItem?) {
    showFragment(BuyFragment.factory.create(command), "DIALOG_TAG_BUY")
  }

  override fun showAuthorization(command: BaseItem?) {
    showFullScreenFragment(AuthorizationFragment.FACTORY.create(command), "FRAGMENT_TAG_AUTHORIZATION")
  }

  fun showProfile() {
    showFullScreenFragment(ProfileFragment.factory.create(), "FRAGMENT_TAG_PROFILE")
  }

  /**
   * After the pop, an EmptyCommand opens the profile and any other non-null item goes to the
   * command screen. A null command does nothing beyond the pop.
   */
  override fun onSearchResult(command: BaseItem?) {
    supportFragmentManager.popBackStackImmediate()
    if (command is EmptyCommand) {
      showProfile()
    } else if (command is BaseItem) {
      commandFragment()?.handleCommand(command)
    }
  }

  override fun onServiceSelected(service: ServiceItem, command: BaseItem?) {
    supportFragmentManager.popBackStackImmediate()
    val fragment = commandFragment()
    fragment?.let { commandFragment ->
      commandFragment.selectService(service)
      command?.let {
        commandFragment.handleCommand(it)
      }
    }
  }

  /**
   * Goes through onBackPressed, so the stop and consume rules there also apply to this callback
   * and to onCancel.
   */
  override fun onNoCommand() {
    onBackPressed()
  }

  override fun showGeneralError(throwable: Throwable) {
    // The throwable is not shown. The dialog is given a StopCommand, which dispatchToFragment
    // treats as a stop request if it comes back through onCommand or onRetryWithCommand.
    showFragment(newGeneralErrorDialog(StopCommand()), "general_error")
  }

  override fun showNetworkError(command: BaseItem?) {
    showFragment(newNoConnectionDialog(command), "network_error")
  }

  override fun onCommand(command: BaseItem) {
    supportFragmentManager.popBackStackImmediate()
    dispatchToFragment(command)
  }

  override fun onRetryWithCommand(command: BaseItem?) {
    supportFragmentManager.popBackStackImmediate()
    command?.let { dispatchToFragment(it) }
  }

  override fun onCancel() {
    onBackPressed()
  }

  override fun getScreenName(): String {
    val fragment = supportFragmentManager.findFragmentById(R.id.full_screen_container)
    // Returns an empty string when the full-screen fragment is missing or is not a
    // CommandFragment.
    return if (fragment is CommandFragment) {
      fragment.screenName
    } else {
      ""
    }
  }

  override fun onBackPressed() {
    val fragment = supportFragmentManager.findFragmentById(R.id.full_screen_container)
    // A StoppableFragment on screen finishes the activity outright, without popping the back
    // stack.
    if (fragment is StoppableFragment) {
      finish()
    } else {
      // Default back handling runs for a non-command fragment, or when handleBackPressed returns
      // true. A false return keeps the press inside the fragment.
      if (fragment !is CommandFragment || fragment.handleBackPressed()) {
        super.onBackPressed()
      }
    }
  }

  private fun dispatchToFragment(command: BaseItem) {
    // Only a StopCommand reaching a StoppableFragment has an effect here. Any other command or
    // fragment leaves everything unchanged.
    if (command is StopCommand) {
      val fragment = supportFragmentManager.findFragmentById(R.id.full_screen_container)
      if (fragment is StoppableFragment) {
        fragment.stop()
      }
    }
  }

  /**
   * A full-screen screen opened over the sheet (sign-in from an item card) hides the sheet until it
   * closes.
   */
  override fun onBackStackChanged() {
    super.onBackStackChanged()
    // With nothing in the dialog container there is no sheet layout to adjust.
    val sheet = supportFragmentManager.findFragmentById(getDialogContainerId()) ?: return
    val count = supportFragmentManager.backStackEntryCount
    val top = if (count > 0) supportFragmentManager.getBackStackEntryAt(count - 1).name else null
    // When the top back-stack entry has the same name as the full-screen fragment's tag, that
    // screen is on top, so the sheet layout is reset. Otherwise the sheet layout is reapplied,
    // unless an info dialog is shown.
    if (top != null && top == supportFragmentManager.findFragmentById(R.id.full_screen_container)?.tag) {
      resetDialogLayout()
    } else if (!isInfoDialogShown()) {
      applyDialogLayout(sheet)
    }
  }

  /**
   * The screen a command goes back to: the one in the dialog sheet (an item card), else the
   * full-screen one.
   */
  private fun commandFragment() = (supportFragmentManager.findFragmentById(getDialogContainerId())
    ?: supportFragmentManager.findFragmentById(R.id.full_screen_container)) as? CommandFragment

  fun <T : Presenter> showFullScreenFragment(fragment: BaseFragment<T>, tag: String) {
    replaceFragment(R.id.full_screen_container, fragment, tag)
  }

  /**
   * Goes through showFragment, the same path the buy and error dialogs use, rather than replacing
   * the full-screen container.
   */
  fun <T : Presenter> openFragment(fragment: BaseFragment<T>, tag: String?) = showFragment(fragment, tag)
}
