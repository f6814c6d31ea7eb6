package ws.cactus.alarmamundial;

import android.widget.AbsSpinner;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Some of Robolectric's own widget shadows fake what the real widget does; these replace them
 * (robolectric.properties) and let the real widget run, as on a device.
 */
public class RealWidgets {

	/** Robolectric's TabHost keeps tabs in a list of its own instead of the TabWidget. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets the real TabSpec run, so indicators reach the TabWidget. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Robolectric's spinner calls its listener at once on every setSelection, even of the position
	 * already selected; the real one tells a change at its next layout.
	 */
	@Implements(AbsSpinner.class)
	public static class RealAbsSpinner extends ShadowAdapterView {
	}
}
