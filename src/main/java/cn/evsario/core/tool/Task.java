package cn.evsario.core.tool;

import android.content.Context;

/**
 * 交给 ThreadWorker 执行的后台任务：doInBackground 在工作线程执行，
 * 完成后 doInUI 在主线程回调，出错时 onError 在主线程回调。
 */
public abstract class Task {

	protected Context context;

	public Task(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void doInBackground();

	/**
	 * When run through ThreadWorker, owner is the task's context and taskId is always 0.
	 */
	public void doInUI(Object owner, Integer taskId) {
	}

	public void onError(Object param, Integer errorCode) {
	}
}
