package com.yunos.tv.ui.xoneui.common.widget.VisSView;

/**
 * An upright triangle inside the -1..1 square. The icon renderer creates one but draws nothing
 * from it, so it holds no vertices.
 */
public class Triangle {
}
