/*
 * Bundles a game's tile bitmaps, solution picture and box colour, and recycles the bitmaps once
 * the game no longer draws them.
 */
package ru.dalvenia.patnashki

import android.graphics.Bitmap
import android.util.SparseArray

class GameImagies(val fishImages: SparseArray<Bitmap>, val solutionPicture: Bitmap, val boxColor: Int) {

    fun recycle(){
        (0 until fishImages.size()).filter{ fishImages[it] != null }
                .forEach { fishImages[it]!!.recycle() }

        // A recycled bitmap can no longer be drawn, so call this only after rendering stops.
        solutionPicture.recycle()
    }
}
