package net.fenvaro.android.xmlparser.livedatabus;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.Map;

/**
 * Event holder whose observers only get values set while they are registered. All state changes
 * must happen on the main thread, because activeCount, version and the dispatch flags are plain
 * fields.
 */
abstract class LiveEvent<T> {

    private final Object dataLock = new Object();
    /**
     * Sentinel distinct from every value, including null, so "never set" can be told apart from a
     * null value.
     */
    private static final Object NOT_SET = new Object();

    private SafeIterableMap<Observer<T>, LiveEvent<T>.ObserverWrapper> observers =
            new SafeIterableMap<Observer<T>, LiveEvent<T>.ObserverWrapper>();

    // how many observers are in active state
    private int activeCount = 0;
    // to handle active/inactive reentrancy, we guard with this boolean
    private boolean dispatchingValue;
    // to handle active/inactive reentrancy, we guard with this boolean
    private boolean dispatchInvalidated;

    private volatile Object data;
    private volatile Object pendingData = NOT_SET;
    // version number, to detect duplicated values
    private int version;

    /**
     * Creates a LiveEvent with no value assigned to it.
     */
    public LiveEvent() {
        data = LiveEvent.NOT_SET;
        // Starts at -1 so the first setValue makes it 0.
        version = -1;
    }

    private static void checkMainThread(String methodName) {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException(
                    "Cannot invoke " + methodName + " on a background"
                            + " thread");
        }
    }

    /**
     * Order matters: the active flag gates entry, then the live lifecycle state is rechecked, then
     * the version check stops repeats.
     */
    private void considerNotify(LiveEvent<T>.ObserverWrapper observer) {
        if (!observer.active) {
            return;
        }
        // Check latest state b4 dispatch. Maybe it changed state but we didn't get the event yet.
        //
        // we still first check observer.active to keep it as the entrance for events. So even if
        // the observer moved to an active state, if we've not received that event, we better not
        // notify for a more predictable notification order.
        if (!observer.shouldBeActive()) {
            observer.setActive(false);
            return;
        }
        // An equal or newer version was already delivered to this observer. This stops a second
        // delivery when setActive(true) and a full pass both reach it.
        if (observer.lastVersion >= version) {
            return;
        }
        observer.lastVersion = version;
        observer.observer.onChanged((T) data);
    }

    @SuppressWarnings("unchecked")
    private void dispatchingValue(LiveEvent<T>.ObserverWrapper initiator) {
        if (dispatchingValue) {
            dispatchInvalidated = true;
            return;
        }
        dispatchingValue = true;
        do {
            dispatchInvalidated = false;
            if (initiator != null) {
                considerNotify(initiator);
                // Cleared so a restarted pass covers every observer, not just the initiator.
                initiator = null;
            } else {
                for (Iterator<Map.Entry<Observer<T>, LiveEvent<T>.ObserverWrapper>> iterator =
                     observers.iteratorWithAdditions(); iterator.hasNext(); ) {
                    considerNotify(iterator.next().getValue());
                    if (dispatchInvalidated) {
                        break;
                    }
                }
            }
        } while (dispatchInvalidated);
        dispatchingValue = false;
    }

    /**
     * Posts a task to a main thread to set the given value. So if you have a following code
     * executed in the main thread:
     * <pre class="prettyprint">
     * liveData.postValue("a");
     * liveData.setValue("b");
     * </pre>
     * The value "b" would be set at first and later the main thread would override
     * the value with "a".
     *
     * @param value The new value
     */
    public void postValue(T value) {
        // Each call posts its own task, so values are not merged; each runs setValue when its task
        // runs.
        ArchTaskExecutor.getInstance().postToMainThread(new SetValueTask(value));
    }

    public void setValue(T value) {
        // Throws IllegalStateException when called off the main thread.
        checkMainThread("setValue");
        // Bumped even for an equal value, so repeating a value still notifies.
        version++;
        data = value;
        dispatchingValue(null);
    }

    /**
     * Returns the initial state.
     * <p>
     * The minimum state that is necessary to be in for this observer to be
     * considered active.
     *
     * @return By default it always returns {@link Lifecycle.State#CREATED}.
     * Subclasses can override to change this behavior.
     */
    protected Lifecycle.State initialState() {
        return Lifecycle.State.CREATED;
    }

    /**
     * Called when the number of active observers change to 1 from 0.
     * <p>
     * This callback can be used to know that this LiveData is being used thus should be kept
     * up to date.
     */
    protected void onActive() {

    }

    /**
     * Called when the number of active observers change from 1 to 0.
     * <p>
     * This does not mean that there are no observers left, there may still be observers but their
     * lifecycle states are below {@link #initialState()}
     * (like an Activity in the back stack).
     */
    protected void onInactive() {

    }

    /**
     * Removes the given observer from the observers list.
     *
     * @param observer The Observer to receive events.
     */
    public void removeObserver(final Observer<T> observer) {
        checkMainThread("removeObserver");
        ObserverWrapper removed = observers.remove(observer);
        // An observer that was never added has nothing to detach.
        if (removed == null) {
            return;
        }
        // Unregister from the lifecycle first, then drop the active count, which may fire
        // onInactive.
        removed.detachObserver();
        removed.setActive(false);
    }

    private class SetValueTask implements Runnable {

        private Object value;

        public SetValueTask(Object value) {
            this.value = value;
        }

        @Override
        public void run() {
            setValue((T) value);
        }
    }

    /**
     * Base wrapper for observers that tracks whether the observer is active.
     */
    private abstract class ObserverWrapper {
        Observer<T> observer;
        boolean active;
        /**
         * Starting at the current version means values set before registration are never
         * delivered. An observer registered at version 3 only receives the value that makes it 4.
         */
        int lastVersion = LiveEvent.this.version;

        ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        abstract boolean shouldBeActive();

        void detachObserver() {
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            // immediately set active state, so we'd never dispatch anything to inactive
            // owner
            active = newActive;
            // onActive fires on a 0→1 change and onInactive on 1→0. Counts 0→1→2→1 give one
            // onActive and no onInactive.
            boolean wasInactive = LiveEvent.this.activeCount == 0;
            LiveEvent.this.activeCount += active ? 1 : -1;
            if (wasInactive && active) {
                onActive();
            }
            if (LiveEvent.this.activeCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                // A newly active observer catches up with a value set while it was inactive, if
                // that value is newer than its lastVersion.
                dispatchingValue(this);
            }
        }
    }

    class LifecycleBoundObserver extends LiveEvent<T>.ObserverWrapper implements LifecycleEventObserver {
        LifecycleOwner lifecycleOwner;

        LifecycleBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            super(observer);
            lifecycleOwner = owner;
        }

        @Override
        void detachObserver() {
            lifecycleOwner.getLifecycle().removeObserver(this);
        }

        @Override
        boolean shouldBeActive() {
            return lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(initialState());
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // DESTROYED unregisters for good, and removeObserver also removes this wrapper from
            // the lifecycle.
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(shouldBeActive());
        }
    }
}
