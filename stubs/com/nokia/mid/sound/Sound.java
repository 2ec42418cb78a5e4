/*
 * Stand-in for the phone's own com.nokia.mid.sound.Sound, the tone player, which no registry
 * serves: it keeps the tone it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    byte[] data;
    int type;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
