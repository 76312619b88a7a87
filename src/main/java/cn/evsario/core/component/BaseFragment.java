/*
 * Base fragment that wires injection, EventBus and ButterKnife into the fragment lifecycle. Fields
 * are injected and the bus subscribed in onCreate, views are bound once onViewCreated supplies the
 * root, and the subscription ends in onDestroy. The empty onEvent(RPCRequestEvent) gives every
 * subclass a subscriber method, so register does not throw for subclasses that declare none of
 * their own.
 */
package cn.evsario.core.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import cn.evsario.core.container.IocInjecter;
import cn.evsario.core.model.RPCRequestEvent;
import cn.evsario.core.tool.WePiPrefs;

import de.greenrobot.event.EventBus;

/**
 * Fragment 基类：onCreate 中注入 @Inject 域并注册 EventBus，onViewCreated 中注入视图，onDestroy 中注销。
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IocInjecter.inject(this);
		// The guard avoids a second registration, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view passed in is the fragment's root, so bindings resolve inside it rather than in
		// the activity.
		ButterKnife.inject(this, view);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * 按接收者（类的简单名）分发的调用事件，子类按需覆盖
	 */
	public void onEvent(RPCRequestEvent event) {
	}

	public WePiPrefs getGlobalSp() {
		return WePiPrefs.getGlobalInstance();
	}
}
