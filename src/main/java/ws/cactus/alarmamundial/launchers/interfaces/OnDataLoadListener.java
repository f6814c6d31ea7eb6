package ws.cactus.alarmamundial.launchers.interfaces;

/**
 * Event listener for data loaded through loaders. The data loaded should be
 * asynch.
 *
 * @param <D> type of data returned, typically a list of some domain object, but
 *            it can also be any other type of data
 */
public interface OnDataLoadListener<D> {
    /**
     * Event callback called the moment the data has been loaded successfully.
     * This methods is called in the UI thread and should not perform any
     * complex operations.
     *
     * @param data returned
     */
    void onDataLoaded(D data);

    /**
     * Event callback called the moment something goes wrong when loading the
     * data. This methods is called in the UI thread and should not perform any
     * complex operations.
     *
     * @param errorCode Error code provided by loader
     * @param exception Exception generated
     */
    void onDataLoadFailure(int errorCode, final Exception exception);
}
