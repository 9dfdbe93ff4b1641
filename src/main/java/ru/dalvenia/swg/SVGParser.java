package ru.dalvenia.swg;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

/**
 * Reads an SVG from a raw resource; AndroidSVG does the parsing.
 */
public class SVGParser {

    private SVGParser() {
    }

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Unreadable SVG resource " + resId, e);
        }
    }
}
