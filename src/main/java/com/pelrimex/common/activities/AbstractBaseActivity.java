/*
 * Base activity that publishes itself in AppContext and joins a shared list of live activities. On
 * create it builds each requested Feature from the subclass's factory, then calls every feature's
 * onCreate. Every setContentView passes through wrapContent, which nests the content in each
 * feature's container by ascending order. A main-looper Handler routes messages to processMessage.
 * onDestroy clears that handler's queue and leaves the list, which exitApp copies to finish each
 * activity before killing the process.
 */
package com.pelrimex.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.IFeatureFactory;
import com.pelrimex.common.utils.ScreenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有活动的基类：按类型码装配 Feature 并用其容器包裹内容，提供 UI 线程上的消息处理和退出应用。
 */
public abstract class AbstractBaseActivity extends Activity {

	// 存活的活动，用于退出应用时全部结束
	private static final List<AbstractBaseActivity> liveActivities = new ArrayList<AbstractBaseActivity>();

	// 已创建的 Feature，键为类型码
	private final Map<Integer, Feature> features = new LinkedHashMap<Integer, Feature>();

	/** 主线程消息处理器，交给 processMessage；onDestroy 后仍可用 */
	protected Handler messageHandler;

	/** 本活动使用的 Feature 工厂 */
	protected abstract IFeatureFactory getFeatureFactory();

	/** 本活动需要的 Feature 类型码 */
	protected abstract int[] assignFeatures();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.activeContext = getApplicationContext();
		AppContext.activeActivity = this;
		// The list is static and guarded by its own lock, because exitApp copies it while
		// instances add and remove themselves.
		synchronized (liveActivities) {
			liveActivities.add(this);
		}
		ScreenAdapter.getInstance(this);

		// Bound to the main looper, so messages sent from any thread reach processMessage on the
		// UI thread.
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				processMessage(msg);
			}
		};

		// Feature 必须在 setContentView 之前创建（如请求无标题窗口）
		int[] ids = assignFeatures();
		IFeatureFactory factory = getFeatureFactory();
		if (ids != null && factory != null) {
			for (int id : ids) {
				Feature feature = factory.createFeature(id, this);
				if (feature != null) {
					// A code the factory returns null for is skipped. A repeated code replaces the
					// earlier feature under that key.
					features.put(id, feature);
				}
			}
		}
		// Runs only after all features exist, in the map's first-insertion order of type codes.
		for (Feature feature : features.values()) {
			feature.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.activeActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止尚未处理的消息（如计时循环）；处理器本身仍可使用
		messageHandler.removeCallbacksAndMessages(null);
		synchronized (liveActivities) {
			liveActivities.remove(this);
		}
	}

	/** 取得已装配的 Feature，未装配时返回 null */
	public Feature getFeature(int featureType) {
		return features.get(featureType);
	}

	/** 填充布局 */
	public View inflateView(int layoutResId) {
		return getLayoutInflater().inflate(layoutResId, null);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(inflateView(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(wrapContent(view));
	}

	// 按 contentViewSetOrder 从小到大由内向外包裹内容
	private View wrapContent(View view) {
		// The stable sort works on a copy, so features with equal order keep their insertion order
		// and the map is left as it was.
		List<Feature> sorted = new ArrayList<Feature>(features.values());
		Collections.sort(sorted, new Comparator<Feature>() {
			@Override
			public int compare(Feature a, Feature b) {
				return Integer.compare(a.contentViewSetOrder(), b.contentViewSetOrder());
			}
		});
		View current = view;
		for (Feature feature : sorted) {
			Feature.FeatureContainer container = feature.getContentView();
			if (container != null) {
				// Each container takes the current view into its inner group and hands on its
				// outer group. The smallest order ends up innermost, and the last outer group
				// becomes the window content.
				container.getInnerContainer().addView(current,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				current = container.getOuterContainer();
			}
		}
		return current;
	}

	/** 发送消息，可在任意线程调用，由 processMessage 在 UI 线程处理 */
	public void sendActivityMessage(Message msg) {
		messageHandler.sendMessage(msg);
	}

	/** 延迟发送空消息；不移除之前发送的同类消息 */
	public void sendActivityMessageDelay(int what, long delayMillis) {
		messageHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	/** 处理消息（UI 线程），子类重写 */
	protected void processMessage(Message msg) {
	}

	/** 结束所有活动并结束进程 */
	public void exitApp() {
		List<AbstractBaseActivity> activities;
		synchronized (liveActivities) {
			// Copying under the lock lets finish run without holding it, while onDestroy later
			// removes entries from the list.
			activities = new ArrayList<AbstractBaseActivity>(liveActivities);
		}
		for (AbstractBaseActivity activity : activities) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}
}
