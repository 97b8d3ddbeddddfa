/*
 * Stand-in for the android-wheel library (kankan.wheel.widget, not on Maven Central): only the members the app
 * calls. The wheel shows its current item and steps through the items by vertical drags.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
