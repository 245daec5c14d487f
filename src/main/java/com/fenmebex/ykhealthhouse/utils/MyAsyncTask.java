/*
 * Template for AsyncTask work: the background step calls doInBackgroundInner and the UI-thread
 * completion step calls onPostExecuteSuccess. Each call is wrapped so that an exception is logged
 * under the subclass's simple name and does not propagate.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.os.AsyncTask;
import android.util.Log;

/**
 * @ClassName: MyAsyncTask
 * @Description: AsyncTask异步的模板类
 * 
 */
public abstract class MyAsyncTask extends AsyncTask<Object, Object, Object> {
	protected final String TAG = this.getClass().getSimpleName();

	// 执行线程启动前处理
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// 子线程执行线程处理
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// The whole varargs array is passed as one Object, so subclasses receive an Object[]
			// and must unpack it themselves.
			return doInBackgroundInner(params);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// A caught exception yields null, and that null still reaches onPostExecuteSuccess.
		return null;
	}

	// 子线程执行结束后处理
	@Override
	protected void onPostExecute(Object result) {
		try {
			onPostExecuteSuccess(result);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	// 进度更新执行处理
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	public abstract Object doInBackgroundInner(Object param);

	public abstract void onPostExecuteSuccess(Object result);
}
