// Stand-in for the marker annotation com/android/frame/adapter/ListAdapter and StockUtil carry; no library served here has it.
package javax.annotation;

public @interface Stable {
}
