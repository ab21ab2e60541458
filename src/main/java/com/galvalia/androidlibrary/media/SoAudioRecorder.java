/*
 * Declares a class that has no fields or methods of its own.
 */
package com.galvalia.androidlibrary.media;

public class SoAudioRecorder {

}
