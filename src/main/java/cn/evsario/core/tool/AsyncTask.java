/*
 * Runs caller-supplied background work on a shared thread pool and sends its result or failure
 * back to the main thread. A caller passes a TaskCallback to execute. It gets onPreExecute at
 * once, and doInBackground runs on a pool thread. When the FutureTask finishes, it posts a message
 * to a handler bound to the main looper, which calls onPostExecute or onError. The executor, queue
 * and handler are static, so every instance shares them.
 */
package cn.evsario.core.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTask {
	
	private static AsyncTask mAsyncTask;
	
	/**
	 * Creates the instance on first call and returns it afterwards; the check is not synchronized.
	 */
	public static AsyncTask getInstance() {
		if(mAsyncTask == null) {
			mAsyncTask = new AsyncTask();
		}
		
		return mAsyncTask;
	}
	
	public interface TaskCallback {
		
		void onPreExecute();
		
		Object doInBackground(Object... args);
		
		void onPostExecute(Object result);
		
		void onError(Exception e);
	}

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_ERROR = 0x2;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;
	/**
	 * The queue is bounded at 10, so with 5 core threads, 20 simultaneous tasks fill 5 threads and
	 * 10 queue slots and start 5 extra threads. Once 128 threads are busy and the queue is full,
	 * submit throws RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(10);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	/**
	 * Bound to the main looper so that onPostExecute and onError always run on the UI thread,
	 * whichever thread called execute.
	 */
	private static final InternalHandler sHandler = new InternalHandler(Looper.getMainLooper());

	private static class TaskResult<Object> {
		
		final TaskCallback mTask;
		final Object[] mData;

		TaskResult(TaskCallback task, Object... data) {
			mTask = task;
			mData = data;
		}
	}
	
	private static class InternalHandler extends Handler {
		
		public InternalHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.mTask.onPostExecute(result.mData[0]);
				break;
			case MESSAGE_POST_ERROR:
				result.mTask.onError((Exception) result.mData[0]);
				break;
			default:
				break;
			}
		}
	}
	public void execute(final TaskCallback callback, final Object... objects) {
		
		// Runs synchronously on the caller's thread before the work is queued.
		callback.onPreExecute();

		Callable<Object> mWorker = new Callable<Object>() {
			public Object call() throws Exception {
				return callback.doInBackground(objects);
			}
		};

		FutureTask<Object> mFuture = new FutureTask<Object>(mWorker) {
			@Override
			protected void done() {
				Object result = null;
				try {
					// If doInBackground throws, get throws an ExecutionException wrapping it, and
					// onError receives that wrapper rather than the original exception.
					result = get();
				} catch (Exception e) {
					MyLog.error(getClass(), "", e);
					Message message = sHandler.obtainMessage(MESSAGE_POST_ERROR, new TaskResult(callback, e));
					message.sendToTarget();
					return;
				}
				Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult(callback, result));
				message.sendToTarget();
			}
		};
		sExecutor.submit(mFuture);
	}
	
}
