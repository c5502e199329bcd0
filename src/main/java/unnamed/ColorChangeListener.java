package unnamed;

/**
 * Kept by ColorWheelView for the picker that owns it.
 */
public interface ColorChangeListener {
}
