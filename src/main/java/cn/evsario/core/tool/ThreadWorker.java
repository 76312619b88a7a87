/*
 * Runs a Task through the callback interface of the AsyncTask singleton. The background step calls
 * Task.doInBackground, and the post-execute and error callbacks forward to doInUI or onError; the
 * flag argument is never read.
 */
package cn.evsario.core.tool;

import java.util.concurrent.ExecutionException;

/**
 * 在线程池中执行 Task（借助 AsyncTask），结果与错误回到主线程。
 */
public final class ThreadWorker {

	/** 出错时传给 Task.onError 的错误码 */
	private static final int ERROR_CODE = -1;

	private ThreadWorker() {
	}

	/**
	 * @param flag 保留参数，调用方都传 false
	 * @param task 要执行的任务
	 */
	public static void execute(boolean flag, final Task task) {
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... args) {
				task.doInBackground();
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				// Passes the task's context as the owner and 0 as the task id.
				task.doInUI(task.getContext(), 0);
			}

			@Override
			public void onError(Exception e) {
				// Unwraps ExecutionException so onError receives the exception actually thrown in
				// doInBackground.
				Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
				task.onError(cause, ERROR_CODE);
			}
		});
	}
}
