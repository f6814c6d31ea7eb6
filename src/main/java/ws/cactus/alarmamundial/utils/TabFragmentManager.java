package ws.cactus.alarmamundial.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the fragment of the selected tab in the container and detaches the one shown before. Each
 * tab's fragment is created once, with the tab's Bundle as its arguments.
 */
public class TabFragmentManager implements TabHost.OnTabChangeListener {

	private final Fragment fragment;
	private final TabHost tabHost;
	private final int containerId;
	private final Map<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	private TabInfo lastTab;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clazz;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clazz = clazz;
			this.args = args;
		}
	}

	/**
	 * The tab host only needs a view per tab; the fragment goes into the container instead.
	 */
	private static class EmptyContentFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(context);
		}
	}

	public TabFragmentManager(Fragment fragment, TabHost tabHost, int containerId) {
		this.fragment = fragment;
		this.tabHost = tabHost;
		this.containerId = containerId;
		tabHost.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
		tabSpec.setContent(new EmptyContentFactory(fragment.getActivity()));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clazz, args);

		// A fragment kept from an earlier state is detached, so only the selected tab shows.
		FragmentManager manager = fragment.getChildFragmentManager();
		info.fragment = manager.findFragmentByTag(tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			manager.beginTransaction().detach(info.fragment).commit();
		}

		tabs.put(tag, info);
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = tabs.get(tabId);
		if (newTab == null || lastTab == newTab) {
			return;
		}
		FragmentManager manager = fragment.getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			transaction.detach(lastTab.fragment);
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(fragment.getActivity(), newTab.clazz.getName(), newTab.args);
			transaction.add(containerId, newTab.fragment, newTab.tag);
		} else {
			transaction.attach(newTab.fragment);
		}
		lastTab = newTab;
		transaction.commit();
		manager.executePendingTransactions();
	}
}
