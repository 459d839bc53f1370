package utils.widget.views;

/**
 * Told when the user starts dragging a wheel and when the finger is lifted.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
