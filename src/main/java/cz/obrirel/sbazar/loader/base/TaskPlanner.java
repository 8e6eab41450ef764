/*
 * Static priority queue that starts queued AsyncTasks one after another. add inserts by priority
 * and starts work only when the queue was empty. executeNextTask is called with a finished loader,
 * drops that loader's entry and starts the first inactive task in queue order. Entries stay in the
 * queue while they are active.
 */
package cz.obrirel.sbazar.loader.base;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class TaskPlanner {

    private static List<TaskObject> taskQueue = new ArrayList<>(20);
    public final static String LOG_TAG = "TaskPlanner";

    public static void finishAllTask() {
        Ln.d(LOG_TAG, "Finishing all remaining tasks");
        // Clears pending and active entries without cancelling tasks already running.
        taskQueue.clear();
    }

    static void add(TaskObject task) {
        int taskQueueSize = taskQueue.size();

        if (taskQueueSize == 0) {
            taskQueue.add(task);
            executeNextTask(null);
        } else {
            for (int i = 0; i < taskQueueSize; i++) {
                TaskObject existTask = taskQueue.get(i);
                // Inserted ahead of the first entry with equal or lower priority; for example,
                // priorities [5,3] plus a new 3 give [5,3new,3old].
                if (task.getPriority() >= existTask.getPriority()) {
                    taskQueue.add(i, task);
                    return;
                }
            }
            taskQueue.add(task);
        }
    }

    static void executeNextTask(AbstractLoader loader) {
        if (loader != null)
            taskQueue.remove(new TaskObject(loader));

        for (TaskObject task : taskQueue) {
            if (!task.isActive()) {
                Ln.d(LOG_TAG, "Removing task for loader: " + task.getAbstractLoader().getLoaderName());
                Object[] params = task.getParams();
                AsyncTask asyncTask = task.getTask();
                task.setActive(true);
                Ln.d(LOG_TAG, "Executing task " + task.getAbstractLoader().getLoaderName() + " from queue, priority : " + task.getPriority());
                executeTask(asyncTask,params);
                break;
            }
        }
    }

    static int getTaskQueueSize() {
        return taskQueue.size();
    }

    private static void executeTask(AsyncTask task, Object[] params) {
        // execute uses AsyncTask's serial default executor.
        if (params != null)
            task.execute(params);
        else
            task.execute();
    }
}
