// Stand-in for MPAndroidChart's Legend: the chart's legend (kept, not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
