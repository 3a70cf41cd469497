/*
 * Ties a fragment's lifecycle to its presenter. onCreate makes the presenter once,
 * onViewStateRestored and onDestroyView report the view's attach and detach, and onStart, onResume
 * and onPause are passed on, with the presenter paused before the fragment itself. Commands and a
 * chosen service that reach the screen as a CommandFragment also go to the presenter; the service
 * goes only when the presenter is a BasePresenter. The many toolbar helpers all come down to
 * setupToolbar, and the title shown is screenTitle unless a subclass overrides one of the getters
 * that call it.
 */
package app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galbero.natbase.data.entity.ServiceItem;

import base.BaseItem;
import base.Presenter;
import fragments.CommandFragment;
import player.controls.BaseDialogActivity;
import ru.nat.ektb4.R;

/**
 * Base of the screens: holds the presenter and tells it the view's attach and detach and the
 * lifecycle. The presenter is created in onCreate, so a subclass sets what createPresenter reads
 * before calling super.onCreate. A layout with R.id.toolbar gets a back button and its title in
 * R.id.toolbar_title; a screen with an options menu gets the toolbar as its action bar.
 */
public abstract class BaseFragment<P extends Presenter> extends Fragment implements CommandFragment {

    /**
     * Null until attachHolder runs, and null again if createPresenter returns null or setPresenter
     * clears it; every lifecycle call checks it first.
     */
    @Nullable
    private P presenter;

    /**
     * Called only from attachHolder and only while no presenter is held; returning null leaves the
     * screen without one, and each later attachHolder call tries again.
     */
    @Nullable
    protected abstract P createPresenter();

    @Nullable
    public P getPresenter() {
        return presenter;
    }

    /**
     * Swapping the presenter tells neither the old one nor the new one about the view; the new one
     * only hears the lifecycle calls that come later.
     */
    public void setPresenter(@Nullable P presenter) {
        this.presenter = presenter;
    }

    /**
     * Creates the presenter unless one is held already.
     */
    public void attachHolder() {
        if (presenter == null) {
            presenter = createPresenter();
        }
    }

    /**
     * attachPresenter and initPresenter are other names for attachHolder, so calling them after
     * onCreate does nothing while a presenter is held.
     */
    public void attachPresenter() {
        attachHolder();
    }

    public void initPresenter() {
        attachHolder();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so createPresenter can read the arguments and the host
        // activity; a presenter already given through setPresenter is kept.
        attachHolder();
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupToolbar reads getView, which already returns the new view at this point.
        setupToolbar();
    }

    /**
     * Runs after the subclass has bound its views in onViewCreated.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onViewStateRestored runs again each time the view is re-created, for example when the
        // screen returns from the back stack, so each new view attaches the presenter again.
        if (presenter != null) {
            presenter.onViewAttached();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        // The presenter pauses before super.onPause, the reverse of onResume, so its subscriptions
        // are cleared while the fragment is still resumed.
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaching comes before super.onDestroyView, while getView still returns the old view, so
        // runOnView work stops before the views go.
        if (presenter != null) {
            presenter.onViewDetached();
        }
        super.onDestroyView();
    }

    /**
     * Null unless the host is a BaseDialogActivity.
     */
    @Nullable
    public BaseDialogActivity getDialogActivity() {
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // that case also gives null.
        FragmentActivity activity = getActivity();
        return activity instanceof BaseDialogActivity ? (BaseDialogActivity) activity : null;
    }

    /**
     * dialogActivity and getBaseActivity both return the same value as getDialogActivity.
     */
    @Nullable
    public BaseDialogActivity dialogActivity() {
        return getDialogActivity();
    }

    @Nullable
    public BaseDialogActivity getBaseActivity() {
        return getDialogActivity();
    }

    public boolean isLargeScreen() {
        // A resource boolean that the configuration decides; it is the same one
        // ScreenUtils.isTablet reads.
        return getResources().getBoolean(R.bool.is_large);
    }

    /**
     * True once the screen is detached or on its way out, when it must not start anything.
     */
    public boolean isInactive() {
        // The checks run in this order so that getActivity is known not to be null before
        // isFinishing is called; a fragment being removed counts as inactive even while it is
        // still added.
        return !isAdded() || isRemoving() || getActivity() == null || getActivity().isFinishing();
    }

    @NonNull
    public String screenTitle() {
        // The base title is empty; the toolbar title and the analytics and screen names all follow
        // an override of this method.
        return "";
    }

    public String getTitle() {
        return screenTitle();
    }

    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    public String getToolbarTitle() {
        return getTitle();
    }

    /**
     * Does nothing before the view exists or when the layout has no R.id.toolbar_title, so a title
     * set before onViewCreated does not show.
     */
    public void setToolbarTitle(String title) {
        View view = getView();
        TextView titleView = view == null ? null : view.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @NonNull
    public String getAnalyticsScreenName() {
        // Defaults to the title, so an untitled screen reports an empty name.
        return getTitle();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return getAnalyticsScreenName();
    }

    @NonNull
    public String getEpisodeId() {
        return "";
    }

    @Nullable
    public String getEpisodeIdArgument() {
        Bundle arguments = getArguments();
        // Null when the fragment has no arguments or nothing is stored under EXTRA_EPISODE_ID.
        return arguments == null ? null : arguments.getString("EXTRA_EPISODE_ID");
    }

    /**
     * Sets up R.id.toolbar of this screen's view, if it has one: the back button, the title, and
     * for a screen with an options menu the action bar.
     */
    public void setupToolbar() {
        Toolbar toolbar = findToolbar();
        if (toolbar == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Only a screen with an options menu takes over the action bar, so its menu items appear
        // on this toolbar; the bar's own title is turned off because the title is drawn in
        // R.id.toolbar_title instead.
        if (hasOptionsMenu() && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        // Every screen with a toolbar gets the back icon, and a tap on it goes through
        // onNavigationClick.
        toolbar.setNavigationIcon(R.drawable.ico_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setToolbarTitle(getToolbarTitle());
    }

    /**
     * setupActionBar, initActionBar, showToolbar, setBackVisible and setupLayout all run
     * setupToolbar, and each call sets the toolbar up again from scratch.
     */
    public void setupActionBar() {
        setupToolbar();
    }

    public void initActionBar() {
        setupToolbar();
    }

    public void showToolbar() {
        setupToolbar();
    }

    public void setBackVisible() {
        setupToolbar();
    }

    public void setupLayout() {
        setupToolbar();
    }

    public void setNavigationIcon(@DrawableRes int icon) {
        // setupToolbar first puts back the default back icon, and the given icon then replaces it;
        // without a toolbar nothing happens.
        setupToolbar();
        Toolbar toolbar = findToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    /**
     * Shows the message in a snackbar of the host; an empty message shows nothing.
     */
    public void showErrorMessage(@Nullable String message) {
        BaseDialogActivity activity = getDialogActivity();
        // A null or empty message shows nothing, and so does a host that is not a
        // BaseDialogActivity.
        if (activity != null && !TextUtils.isEmpty(message)) {
            activity.showSnackbar(message);
        }
    }

    /**
     * True when the screen has nothing of its own to pop, so the host handles back.
     */
    public boolean popBackStack() {
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        return popBackStack();
    }

    @Override
    public void handleCommand(@NonNull BaseItem command) {
        if (presenter != null) {
            // The command is dropped when no presenter is held.
            presenter.onCommand(command);
        }
    }

    @Override
    public void selectService(@NonNull ServiceItem service) {
        // Presenter is the general interface; only a BasePresenter takes a service, and any other
        // presenter never receives it.
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onServiceItemChanged(service);
        }
    }

    @Nullable
    private Toolbar findToolbar() {
        View view = getView();
        return view == null ? null : view.findViewById(R.id.toolbar);
    }

    private void onNavigationClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Goes through the activity's back press, so a tap takes the same path as the system
            // back key; nothing happens once the fragment is detached.
            activity.onBackPressed();
        }
    }
}
