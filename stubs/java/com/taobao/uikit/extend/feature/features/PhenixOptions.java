/* Stand-in for the UI kit's (com.taobao.uikit) image options: the effects applied to a loaded image, in order. */
package com.taobao.uikit.extend.feature.features;

import com.taobao.phenix.compat.effects.CropCircleBitmapProcessor;

public class PhenixOptions {
    public CropCircleBitmapProcessor[] processors = new CropCircleBitmapProcessor[0];

    public PhenixOptions bitmapProcessors(CropCircleBitmapProcessor... processors) {
        this.processors = processors;
        return this;
    }
}
