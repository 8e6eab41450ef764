/*
 * Queue entry pairing a loader with its AsyncTask, arguments, priority and an active flag for
 * TaskPlanner. Equality and hashing go by loader identity. That lets a probe built with only a
 * loader match the real entry when removing it.
 */
package cz.obrirel.sbazar.loader.base;

import android.os.AsyncTask;

class TaskObject {

    private AsyncTask mTask;
    private Object[] mParams;
    private boolean mActive;
    private AbstractLoader mAbstractLoader;
    private int priority;

    public TaskObject(AbstractLoader loader, AsyncTask task, Object[] params, int priority) {
        this.mTask = task;
        this.mParams = params;
        this.mActive = false;
        this.mAbstractLoader = loader;
        this.priority = priority;
    }

    /**
     * Probe constructor: task and params stay null and priority stays 0, meant only for lookups.
     */
    TaskObject(AbstractLoader loader) {
        this.mAbstractLoader = loader;
    }

    public AsyncTask getTask() {
        return mTask;
    }

    public AbstractLoader getAbstractLoader() {
        return mAbstractLoader;
    }

    public Object[] getParams() {
        return mParams;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public int getPriority(){
        return priority;
    }

    /**
     * Transient use for remove item
     */
    @Override
    public int hashCode() {
        return this.getAbstractLoader().hashCode();
    }

    /**
     * Transient use for remove item
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != this.getClass()) return false;
        TaskObject taskObject = (TaskObject) o;

        // Reference comparison, so two entries match only when they wrap the same loader instance.
        return taskObject.getAbstractLoader() == this.mAbstractLoader;
    }
}
