package taxi.gps.client.core.activity;

/**
 * Интерфейс для обработки callback события окончание загрузки данных.
 */
public interface OnProgressViewCallback {
    /**
     * Вызывается когда нужно сокрыть progressView
     */
    void onHideProgressView();
}
