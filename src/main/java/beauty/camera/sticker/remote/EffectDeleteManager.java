/*
 * Runs effect deletion tasks one at a time on a single background thread tied to a lifecycle.
 * Tasks are queued under a lock, and the thread waits on that lock while the queue is empty.
 * onDestroy sets the stop flag and wakes the thread. Each task deletes an effect's files, resets
 * its database record and then reports back, on a given Handler when one is supplied.
 */
package beauty.camera.sticker.remote;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDao;

import storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 在单独线程中依次执行删除任务。
 */
public final class EffectDeleteManager implements DefaultLifecycleObserver, Runnable {

  private final Object lock = new Object();
  private final LinkedList<Runnable> queue = new LinkedList<>();
  private volatile boolean stopped;

  /**
   * Created along with the manager and started in onCreate; a Thread can be started only once.
   */
  private Thread thread = new Thread(this);


  @Override
  public void onResume(LifecycleOwner owner) {

  }

  @Override
  public void onCreate(LifecycleOwner owner) {
    thread.start();
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    // The stop flag is checked only between tasks. A thread waiting on the lock is woken here.
    synchronized (lock) {
      stopped = true;
      lock.notifyAll();
    }
  }

  @Override
  public void onPause(LifecycleOwner owner) {

  }

  public void enqueue(EffectDeleteTask task) {
    synchronized (lock) {
      queue.add(task);
      // notify is enough because only the single worker thread waits on this lock.
      lock.notify();
    }
  }

  @Override
  public void run() {
    while (!stopped) {
      Runnable task;
      synchronized (lock) {
        while (queue.isEmpty() && !stopped) {
          try {
            // wait for enqueueing
            lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // After a stop with an empty queue, the thread exits here. If tasks remain, one more is
        // popped and run before the outer loop sees the flag, and the rest are never run.
        if (queue.isEmpty()) {
          break;
        }
        task = queue.pop();
      }
      // Runs outside the lock, so enqueue and onDestroy are not blocked while files are being
      // deleted.
      task.run();
    }
  }

  /**
   * 删除回调
   */
  public interface DeleteCallback {
    void onDeleted();
  }

  /**
   * 删除任务
   */
  public static class EffectDeleteTask implements Runnable {

    private final List<EffectBean> beans;
    /**
     * Held weakly so that a queued task does not keep the callback alive. It is read again on the
     * handler thread because it may have been cleared by then.
     */
    private final WeakReference<DeleteCallback> callbackRef;
    private EffectDao dao;
    private Handler handler;

    public EffectDeleteTask(EffectDao dao, List<EffectBean> beans,
                            DeleteCallback callback, Handler handler) {
      this.dao = dao;
      this.beans = beans;
      this.callbackRef = new WeakReference<>(callback);
      this.handler = handler;
    }

    @Override
    public void run() {
      // An empty list skips straight to the callback.
      if (beans.size() > 0) {
        for (EffectBean effect : beans) {
          File file;
          //删除贴纸路径
          file = new File(effect.getEffectFilePath());
          try {
            StorageUtils.forceDelete(file);
          } catch (IOException e) {
            Log.e("EffectDeleteTask", "delete effect(" + effect.getName() + ") failed," + e.getMessage());
          }

          // 删除音乐的模型文件
          if (effect.getFileName() != null) {
            // Only effects with a file name have a model file to delete.
            file = new File(effect.getModelPath());
            try {
              StorageUtils.forceDelete(file);
            } catch (IOException e) {
              Log.e("EffectDeleteTask", "delete effect-music("+ effect.getFileName() + ") failed,"
                      + e.getMessage());
            }
          }

          // The record is reset even when deleting its files failed, so it is always stored
          // unselected at version 1.
          effect.setSelected(false);
          effect.setVersion(1);
          dao.updateEffect(effect);
        }
      }
      final DeleteCallback callback = callbackRef.get();
      if (callback != null) {
        // Without a handler, the callback runs on the deletion thread.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              DeleteCallback callback = callbackRef.get();
              if (null != callback) {
                callback.onDeleted();
              }
            }
          });
        } else {
          callback.onDeleted();
        }
      }
    }
  }
}
