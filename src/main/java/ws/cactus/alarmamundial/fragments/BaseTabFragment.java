/*
 * A base class for fragments that hold tabs. It inflates tab_fragment and, once the activity
 * exists, sets up the TabHost and a TabFragmentManager that shows tab fragments in realtabcontent.
 * It then calls the subclass's setTabs to add the tabs. The selected tab is saved and restored
 * under the tag passed to the constructor, so each subclass should use its own tag.
 */
package ws.cactus.alarmamundial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.utils.TabFragmentManager;
import ws.cactus.alarmamundial.views.TabView;

public abstract class BaseTabFragment extends Fragment {
	protected TabHost tabHost;
	protected TabFragmentManager tabManager;
	private String tabTag;
	
	public BaseTabFragment(String tabManagerTag) {
		tabTag = tabManagerTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabHost = TabHost.class.cast(getView().findViewById(android.R.id.tabhost));
		tabHost.setup();
		tabManager = new TabFragmentManager(this, 
				tabHost, R.id.realtabcontent);
		
	    setTabs();
	    // Restoring only works after setTabs, because the saved tag must match a tab that already
	    // exists.
	    if (savedInstanceState != null)
	    	tabHost.setCurrentTabByTag(savedInstanceState.getString(tabTag));
	}
	
	@Override
	public void onSaveInstanceState(Bundle b) {
	    super.onSaveInstanceState(b);
	    // The tab tag given to the constructor is the bundle key, and the current tab's tag is the
	    // value.
	    b.putString(tabTag, tabHost.getCurrentTabTag());
	}
	

	/**
	 * Builds a TabView indicator with the given style and label, then registers the fragment class
	 * and its arguments with the manager under tabTag.
	 */
	protected void setTab(final String label, final Bundle params,  final Class<?> fragmentContainedClass, final String tabTag, final int defStyle) {
		TabView tab = new TabView(getActivity(), null, defStyle);
		tab.setLabel(label);
		tabManager.addTab(tabHost.newTabSpec(tabTag).setIndicator(tab), fragmentContainedClass, params);
	}
	
	/**
	 * Works like the other overload, but also sets the indicator's weight before it is added.
	 */
	protected void setTab(final String label, final Bundle params,  final Class<?> fragmentContainedClass, final String tabTag, final int defStyle, float weight) {
		TabView tab = new TabView(getActivity(), null, defStyle);
		tab.setWeight(weight);
		tab.setLabel(label);
		tabManager.addTab(tabHost.newTabSpec(tabTag).setIndicator(tab), fragmentContainedClass, params);
	}
	
	
	/**
	 * Runs once for each onActivityCreated, after tabHost and tabManager are ready; subclasses add
	 * their tabs here through setTab.
	 */
	protected abstract void setTabs();
}
