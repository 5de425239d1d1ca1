/*
 * Holds a tone's name and duration; only the name can be read back.
 */
package com.lannebex.musicpad;

public class Tone {
    private String name;
    private double duration;

    public Tone(String name, double duration) {
        this.name = name;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }
}
