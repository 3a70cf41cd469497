/*
 * Stand-in for androidx paging-rxjava2's RxPagedListBuilder (not served by Maven Central), behind the
 * toObservable extension (RxPagedList.kt): an Observable of PagedLists built with PagedList.Builder on
 * the fetch scheduler, a new one each time the DataSource is invalidated, delivered on the notify
 * scheduler (defaults: the arch IO executor and the main thread).
 */
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

public final class RxPagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;
    private Key initialLoadKey;
    private PagedList.BoundaryCallback<Value> boundaryCallback;
    private Executor fetchExecutor, notifyExecutor;
    private Scheduler fetchScheduler, notifyScheduler;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> factory, int pageSize) {
        this.factory = factory;
        this.config = new PagedList.Config.Builder().setPageSize(pageSize).build();
    }

    public RxPagedListBuilder<Key, Value> setInitialLoadKey(Key key) {
        initialLoadKey = key;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> callback) {
        boundaryCallback = callback;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setFetchScheduler(Scheduler scheduler) {
        fetchScheduler = scheduler;
        fetchExecutor = scheduler::scheduleDirect;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setNotifyScheduler(Scheduler scheduler) {
        notifyScheduler = scheduler;
        notifyExecutor = scheduler::scheduleDirect;
        return this;
    }

    public Observable<PagedList<Value>> buildObservable() {
        if (notifyScheduler == null) {
            notifyExecutor = ArchTaskExecutor.getMainThreadExecutor();
            notifyScheduler = Schedulers.from(notifyExecutor);
        }
        if (fetchScheduler == null) {
            fetchExecutor = ArchTaskExecutor.getIOThreadExecutor();
            fetchScheduler = Schedulers.from(fetchExecutor);
        }
        return Observable.create(new OnSubscribe<>(this)).observeOn(notifyScheduler).subscribeOn(fetchScheduler);
    }

    private static final class OnSubscribe<Key, Value> implements ObservableOnSubscribe<PagedList<Value>>,
            DataSource.InvalidatedCallback, Cancellable, Runnable {
        private final RxPagedListBuilder<Key, Value> b;
        private ObservableEmitter<PagedList<Value>> emitter;
        private DataSource<Key, Value> dataSource;
        private PagedList<Value> list;

        OnSubscribe(RxPagedListBuilder<Key, Value> builder) {
            b = builder;
        }

        @Override
        public void subscribe(ObservableEmitter<PagedList<Value>> emitter) {
            this.emitter = emitter;
            emitter.setCancellable(this);
            emitter.onNext(createPagedList());
        }

        @Override
        public void onInvalidated() {
            if (!emitter.isDisposed()) b.fetchExecutor.execute(this);
        }

        @Override
        public void run() {
            emitter.onNext(createPagedList());
        }

        @Override
        public void cancel() {
            if (dataSource != null) dataSource.removeInvalidatedCallback(this);
        }

        /** A new list from a new DataSource, from where the last list stood. */
        @SuppressWarnings("unchecked")
        private PagedList<Value> createPagedList() {
            Key key = list == null ? b.initialLoadKey : (Key) list.getLastKey();
            do {
                if (dataSource != null) dataSource.removeInvalidatedCallback(this);
                dataSource = b.factory.create();
                dataSource.addInvalidatedCallback(this);
                list = new PagedList.Builder<>(dataSource, b.config)
                        .setNotifyExecutor(b.notifyExecutor)
                        .setFetchExecutor(b.fetchExecutor)
                        .setBoundaryCallback(b.boundaryCallback)
                        .setInitialKey(key)
                        .build();
            } while (list.isDetached());
            return list;
        }
    }
}
