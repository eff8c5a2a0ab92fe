/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: the author
 * of a message, as the message list reads it.
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
