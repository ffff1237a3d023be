// Stand-in for the marker annotation com/fenneno/app/utils/StockUtil carries; no library served here has it.
package javax.annotation;

public @interface Beta {
}
