/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameGrabber of JavaCV 0.x (that old package is not
 * served by Maven Central). A plain stand-in with no members: MediaRecorderActivity only declares a
 * field of this type and never creates or calls one.
 */
package com.googlecode.javacv;

public class FFmpegFrameGrabber {
}
