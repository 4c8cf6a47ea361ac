/*
 * Holds two drawables for one emoji, drawableSRC and drawableOnSRC. Both are set in the
 * constructor, and each can be replaced later through its own setter.
 */
package com.elvelia.galaxys9.models;

import android.graphics.drawable.Drawable;

public class EmojiModel {
    private Drawable drawableSRC;
    private Drawable drawableOnSRC;

    public EmojiModel(Drawable  drawableSRC, Drawable drawableOnSRC) {
        this.drawableSRC = drawableSRC;
        this.drawableOnSRC = drawableOnSRC;
    }

    public Drawable getDrawableSRC() {
        return drawableSRC;
    }

    public void setDrawableSRC(Drawable drawableSRC) {
        this.drawableSRC = drawableSRC;
    }

    public Drawable getDrawableOnSRC() {
        return drawableOnSRC;
    }

    public void setDrawableOnSRC(Drawable drawableOnSRC) {
        this.drawableOnSRC = drawableOnSRC;
    }
}
