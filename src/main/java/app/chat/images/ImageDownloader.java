/*
 * Fetches a chat image in two stages. The public downloadImage reads the image id from the message
 * content and asks the chat API, through ApiClient and its auth headers, for a download URL. Its
 * success callback passes that URL to the private downloadImage, which fetches the bytes with this
 * class's own client and leaves storing to ImageDownloadCallback. Status changes to downloading or
 * failed are written only for messages that isCurrentChat accepts.
 */
package app.chat.images;

import android.text.TextUtils;

import app.broadcast.AppHolder;
import app.chat.data.ChatMessageManager;
import app.data.SessionStore;
import app.network.ApiResult;
import app.network.ResultCallback;

import http.HttpClientProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import r4.ThumbnailMessage;
import media.ImageUrlResponse;

import t4.ChatMessage;
import t4.ChatMessageStatus;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.request.RequestTemplates;

public class ImageDownloader {

    public static ImageDownloader instance;
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Derived from the base client with a 10 second connect, 30 second read and 10 second write
     * timeout; it carries no ApiClient interceptor.
     */
    public OkHttpClient client;

    public static ImageDownloader getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new ImageDownloader();
            }
            return instance;
        }
    }

    public ImageDownloader() {
        OkHttpClient base_client = HttpClientProvider.getInstance().client;
        client = base_client.newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
    }

    public void downloadImage(final ChatMessage message) {
        ThumbnailMessage imageContent = ThumbnailMessage.parse(message.record.getContent());
        // Content that cannot be parsed is marked failed without a network call.
        if (imageContent == null) {
            markDownloadFailed(message);
            return;
        }
        // An id of zero or below is treated as no image.
        if (imageContent.getId() <= 0) {
            markDownloadFailed(message);
            return;
        }
        ApiClient apiClient = ApiClient.getInstance();
        int imageId = imageContent.getId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object payload) {
                ImageUrlResponse imageUrlResponse = (ImageUrlResponse) payload;

                ImageDownloader.this.downloadImage(message, imageUrlResponse.getUrl());
            }

            @Override
            public void onError(ApiResult error) {
                markDownloadFailed(message);
            }
        };
        // ask the API for the image's download URL
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder url = new StringBuilder();
        url.append("https://chat.service.example");
        // The image id fills the path template, for example id 9 with /api/v2/images/%d/.
        Request request = RequestTemplates.buildRequest(Locale.US, "/api/v2/images/%d/", new Object[]{imageId}, url,
                requestBuilder);
        Call call = apiClient.client.newCall(request);
        call.enqueue(new ChatRequestCallback(apiClient, callback));
    }

    public void download(ChatMessage message) {
        downloadImage(message);
    }

    private void downloadImage(ChatMessage message, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // This client adds no auth header on its own, so the token is sent only when the debug
        // flag is set and a session token exists.
        if (AppHolder.getInstance().debug && !TextUtils.isEmpty(SessionStore.getInstance().getTitle())) {
            String auth_token = String.format("Token %s",
                    SessionStore.getInstance().getTitle());
            builder.addHeader("Authorization", auth_token);
        }
        Request request = builder.build();
        // Marked downloading before the call is queued, so the open chat can show progress.
        if (isCurrentChat(message)) {
            ChatMessageManager.getInstance().updateMessageStatus(
                    message.record.getId(), ChatMessageStatus.ChatMessageStatusDownloading);
        }
        Call call = client.newCall(request);
        ImageDownloadCallback callback = new ImageDownloadCallback(this, message);
        call.enqueue(callback);
    }

    public final boolean isCurrentChat(ChatMessage message) {
        // For example, with manager user 5 and listing 3, a message from 5 to 8 on listing 3
        // matches, while the same message on listing 4 does not.
        return (ChatMessageManager.getInstance().userId == message.record.getFromUserId()
                || ChatMessageManager.getInstance().userId == message.record.getToUserId())
                && ChatMessageManager.getInstance().listingId == message
                .record.getListingId();
    }

    public final void markDownloadFailed(ChatMessage message) {
        // Messages outside the open chat are left untouched.
        if (isCurrentChat(message)) {
            ChatMessageManager.getInstance().updateMessageStatus(
                    message.record.getId(), ChatMessageStatus.ChatMessageStatusDownloadFailed);
        }
    }
}
