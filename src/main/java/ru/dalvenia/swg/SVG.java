package ru.dalvenia.swg;

import android.graphics.Picture;

/**
 * A parsed SVG document; AndroidSVG renders it.
 */
public class SVG {
    private final com.caverock.androidsvg.SVG mDocument;

    SVG(com.caverock.androidsvg.SVG document) {
        mDocument = document;
    }

    /**
     * The document's viewBox is scaled to fit width x height pixels.
     */
    public Picture resizePicture(int width, int height) {
        return mDocument.renderToPicture(width, height);
    }
}
