package com.galbero.natbase.ui.activity.player;

import androidx.annotation.NonNull;

import base.Presenter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import liveplayer.NewsPlayerView;

/**
 * Base of the player screen's presenter: keeps its subscriptions, whether the screen is resumed,
 * and whether the user is seeking. The player screen has no fragment view, so the view calls of
 * the presenter contract do nothing here.
 */
public abstract class BasePlayerPresenter implements Presenter {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean attached;
    private boolean userSeeking;

    protected BasePlayerPresenter(@NonNull NewsPlayerView view) {
    }

    /**
     * Runs the single on the io scheduler and hands its result to the observer on the main
     * thread. The subscription lasts until clearSubscriptions.
     */
    public <T> void subscribe(@NonNull Single<T> single, @NonNull DisposableSingleObserver<T> observer) {
        addDisposable(single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    protected void addDisposable(@NonNull Disposable disposable) {
        disposables.add(disposable);
    }

    protected void clearSubscriptions() {
        disposables.clear();
    }

    /**
     * True between onResume and onPause.
     */
    protected boolean isAttached() {
        return attached;
    }

    @Override
    public void onViewAttached() {
    }

    @Override
    public void onViewDetached() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        attached = true;
    }

    @Override
    public void onPause() {
        attached = false;
    }

    public boolean isUserSeeking() {
        return userSeeking;
    }

    public void onSeekStart() {
        userSeeking = true;
    }

    public void onSeekEnd() {
        userSeeking = false;
    }

    /**
     * Keys are left to the screen while the user seeks.
     */
    public boolean canHandleKey(int code, int action) {
        return !userSeeking;
    }

    protected abstract boolean isPaused();

    protected abstract void seekBy(int seconds, boolean fromUser);
}
