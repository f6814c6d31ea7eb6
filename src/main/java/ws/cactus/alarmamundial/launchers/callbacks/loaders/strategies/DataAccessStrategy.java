/*
 * Contract for producing a loader's data from a bundle of parameters.
 */
package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies;

import android.os.Bundle;

public interface DataAccessStrategy<D>
{
	public D getData(Bundle params);
}
