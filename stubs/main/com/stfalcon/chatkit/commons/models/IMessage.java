/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: a message,
 * as the message list reads it.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
