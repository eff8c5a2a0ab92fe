/*
 * Finishes a chat image download: it writes the bytes to a file in the cache directory named after
 * the message id and hands the file to ImageCache. When the message belongs to the open chat, it
 * puts the decoded bitmap on the matching entry in ChatMessageManager and tells the chat view.
 * Non-2xx replies, transport errors and a failed store all go through the downloader's
 * markDownloadFailed.
 */
package app.chat.images;

import android.graphics.Bitmap;

import app.broadcast.AppHolder;
import app.chat.data.ChatMessageManager;
import app.data.ImageCache;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import content.ImageMessageContent;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import t4.ChatMessage;
import t4.ChatMessageStatus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class ImageDownloadCallback implements Callback {

    public final ChatMessage message;
    public final ImageDownloader downloader;

    public ImageDownloadCallback(ImageDownloader downloader, ChatMessage message) {
        this.downloader = downloader;
        this.message = message;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                downloader.markDownloadFailed(ImageDownloadCallback.this.message);
                return;
            }

            final int id = message.record.getId();
            // Message id 57 gives 57.jpg; Locale.US keeps the digits ASCII on any device.
            final String file_name = String.format(Locale.US, "%d.jpg", id);
            final File file = new File(AppHolder.getInstance().application.getCacheDir(), file_name);
            // A file left from an earlier download is removed before writing.
            if (file.exists()) {
                file.getCanonicalFile().delete();
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            } catch (IOException e) {
                // A partial file is removed and the error is rethrown out of onResponse.
                file.delete();
                throw e;
            }

            if (ImageCache.getInstance().storeImage(file, id)) {
                // Images for messages of other chats stay only in the image cache.
                if (downloader.isCurrentChat(message)) {
                    Bitmap bitmap = ImageCache.getInstance().loadBitmap(id);
                    // If no bitmap comes back, the message status is left unchanged.
                    if (bitmap == null) {
                        return;
                    }
                    ChatMessageManager chat_manager = ChatMessageManager.getInstance();
                    // Locked on the list itself, so other code holding the same monitor cannot
                    // change it during the scan.
                    synchronized (chat_manager.messages) {
                        for (ChatMessage m : chat_manager.messages) {
                            // Only the first entry with this record id is updated, then the loop
                            // stops.
                            if (m.record.getId() != id) {
                                continue;
                            }
                            ImageMessageContent m_content = m.imageContent;
                            if (m_content != null) {
                                m_content.image = bitmap;
                            }
                            m.status = ChatMessageStatus.ChatMessageStatusSentReceived;
                            ChatMessageManager.ChatView listener = chat_manager.view;
                            // The view is null when no chat screen is attached; otherwise it must
                            // be a ChatActivity or the cast throws.
                            if (listener != null) {
                                ((ChatActivity) listener).updateMessage(m);
                            }
                            break;
                        }
                    }
                }
            } else {
                downloader.markDownloadFailed(ImageDownloadCallback.this.message);
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        downloader.markDownloadFailed(ImageDownloadCallback.this.message);
    }
}
