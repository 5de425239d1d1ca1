/*
 * Callback that NotePad.press invokes with the pad before playing its notes.
 */
package com.lannebex.musicpad;

interface OnPlayListener {
    public void onPlay(NotePad n);
}
