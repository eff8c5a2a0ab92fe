/*
 * Resends a failed chat message by copying its stored record into a new database row and handing
 * the copy to the chat activity to send. A click looks up the stored record by the old id. It
 * builds a new message from the current user to the activity's chat partner, for the activity's
 * listing, with the same type and content, and inserts that message. Only when the insert returns
 * a positive id is the old message dropped from the database and the in-memory list. Sending then
 * depends on the type: image messages reread the cached file bytes, offer messages reparse the
 * content as an offer, and every other type is resent as is.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import account.AccountStore;
import app.data.ImageCache;
import t4.ChatMessage;
import t4.ChatRecord;
import app.chat.db.ChatDao;
import u4.ChatMessageType;
import app.chat.data.ChatMessageManager;
import model.ChatOffer;
import proto.ChatModels;
import app.util.DateFormatter;

public class ChatResendListener implements DialogInterface.OnClickListener {

    public final ChatActivity activity;
    public final ChatMessage message;

    public ChatResendListener(ChatActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // get record from db
        ChatRecord record = ChatDao.getInstance().findMessage(message.id);
        // A missing record makes the click a no-op.
        if (record != null) {
            // insert new record in db
            ChatModels.ChatMessage.Builder builder = ChatModels.ChatMessage.newBuilder();
            // The built message carries id 0. The send calls below get the id returned by
            // insertMessage, not this field.
            builder.setId(0);
            builder.setFromUserId(AccountStore.getInstance().currentUser.getUserId());
            builder.setToUserId(activity.chatUser.getId());
            builder.setListingId(activity.listingId);
            builder.setType(record.message.getType());
            builder.setContent(record.message.getContent());
            String time = DateFormatter.currentTime();
            // The time string must parse as an int. A non-numeric value throws
            // NumberFormatException here, before anything is written to the database.
            builder.setCreatedAt(Integer.parseInt(time));
            ChatModels.ChatMessage entity = builder.build();

            int messageId = ChatDao.getInstance().insertMessage(entity);
            // The old message is removed only after the copy is stored, so a failed insert leaves
            // the original in place.
            if (messageId > 0) {
                ChatDao.getInstance().deleteMessage(message.id);
                ChatMessageManager.getInstance().removeMessage(message.id);

                if (record.message.getType() == ChatMessageType.ChatMessageTypeImage.getValue()) {
                    File imageDir = ImageCache.getInstance().getImageDirectory();
                    if (imageDir != null) {
                        String imagePathRemote = record.message.getContent();
                        // Image content is used as a file name under the cache directory. If the
                        // directory is null or the file does not exist, the new row has been
                        // inserted but no send call is made.
                        File file = new File(imageDir, imagePathRemote);
                        if (file.exists()) {
                            DataInputStream dis = null;
                            try {
                                // The whole file is read into one array sized from its length.
                                // readFully throws EOFException, an IOException, if fewer bytes
                                // arrive than that length.
                                int size = (int) file.length();
                                byte[] bytes = new byte[size];
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                dis = new DataInputStream(bis);
                                dis.readFully(bytes);
                                // send message
                                activity.sendImageMessage(entity, messageId, bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (dis != null) {
                                    try {
                                        dis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else if (record.message.getType() == ChatMessageType.ChatMessageTypeOffer.getValue()) {
                    ChatOffer offer = ChatOffer.parse(entity.getContent());
                    // Content that does not parse as an offer results in no send call.
                    if (offer != null) {
                        activity.sendOfferRecord(entity, messageId, offer);
                    }
                } else {
                    activity.resendMessage(entity, messageId);
                }
            }
        }
    }
}
