package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which MicroEmulator lacks: the
 * device's tone player. It takes the tone data and plays nothing.
 */
public class Sound {

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }
}
