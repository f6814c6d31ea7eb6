/*
 * Pairs an asset file name with a display title, which toString returns for list display.
 */
package ws.cactus.alarmamundial.utils;

public class Tone {
	
	public String toneName;
	public String toneTitle;
	
	public Tone(String aToneName, String aToneTitle) {
		toneName = aToneName;
		toneTitle = aToneTitle;
	}
	
	@Override
	public String toString() {
		return toneTitle;
	}
}
