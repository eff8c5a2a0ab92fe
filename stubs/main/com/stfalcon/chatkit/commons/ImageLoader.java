/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: the image
 * loader a message list may be given (the app passes none and loads images in its holders).
 */
package com.stfalcon.chatkit.commons;

public interface ImageLoader {
}
