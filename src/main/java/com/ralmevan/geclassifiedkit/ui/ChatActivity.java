/*
 * Shows a one-to-one chat with another user about an optional listing, with a listing header, a
 * connection status banner and offer, archive and review buttons. onCreate reads the user, listing
 * id and offer id from the intent and fills the shared ChatMessageManager list from the local
 * database, unless the manager already holds that same user and listing pair. It then binds that
 * list to a chatkit MessagesListAdapter and asks the server for the conversation. Broadcast
 * receivers refresh the title, header, buttons and banner when caches or the connection change,
 * and onDestroy detaches the activity from the manager and unregisters them. Outgoing text, offer
 * and image messages are first inserted into the local database, then added to the in-memory list,
 * then handed to MessageDispatcher; images are uploaded first and sent as an image id plus
 * thumbnail.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.d_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.chat.images.ApiClient;
import api.callbacks.ModelCallback;
import api.callbacks.ItemCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.webchatkit.ui.view.ChatIncomingImageMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatIncomingListingMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatIncomingListingOfferMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatIncomingTextMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatIncomingUserMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatOutcomingImageMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatOutcomingListingMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatOutcomingListingOfferMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatOutcomingTextMessageViewHolder;
import com.ralmevan.geappkit.webchatkit.ui.view.ChatOutcomingUserMessageViewHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import app.image.ImageUtils;

import app.model.ChatConversation;
import model.ChatOffer;
import model.ChatReview;
import model.Classified;

import account.AccountStore;
import account.LoginManager;

import content.ImageMessageContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.ui.callbacks.ChatAcceptOfferListener;
import app.ui.callbacks.ChatCancelListener;
import app.ui.callbacks.ChatArchiveListener;
import app.ui.callbacks.ChatCancelOfferListener;
import app.ui.callbacks.ChatDismissListener;
import app.ui.callbacks.ChatDeclineOfferListener;
import app.ui.callbacks.ChatDialogCloseListener;
import app.ui.callbacks.ChatDialogIgnoreListener;
import app.ui.callbacks.ChatDismissClickListener;
import app.ui.callbacks.ChatFavoriteClickListener;
import app.ui.callbacks.ChatLoadCallback;
import app.ui.callbacks.ChatLoadCallback2;
import app.ui.callbacks.ChatMessageUpdateTask;
import app.ui.callbacks.ChatNoopClickListener;
import app.ui.callbacks.ChatSendCallback;
import app.ui.callbacks.ChatUnfavoriteClickListener;
import app.ui.callbacks.ErrorHandlingActivity;

import app.chat.images.ImageDownloader;
import app.chat.images.UploadCallback;

import app.chat.data.ChatConversationCache;
import app.chat.data.ChatMessageManager;
import app.chat.data.ChatSellerCache;
import app.chat.data.ChatUserCache;

import app.chat.AuthManager;
import app.chat.MessageDispatcher;

import app.chat.db.ChatCursor;
import app.chat.db.ChatDao;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.network.ApiResult;
import app.network.ResultCallback;

import app.chat2.ChatStore;

import q4.ThumbnailCodec;

import r4.ImageUploadResult;
import r4.ThumbnailMessage;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;

import app.data.SessionStore;
import app.data.ImageCache;
import app.data.ListingRepository;

import t4.ChatAuthor;
import t4.ChatListing;
import t4.ChatListingOffer;
import t4.ChatListingOfferStatus;
import t4.ChatListingStatus;
import t4.ChatMessage;
import t4.ChatMessageStatus;
import t4.ChatRecord;
import t4.ChatUser;

import u4.ChatMessageType;
import u4.ChatSession;

import app.util.DateFormatter;
import app.util.ResourceUtils;
import x3.DateTypeAdapter;
import x4.ChatLoginErrorCode;
import app.util.PriceFormatter;
import app.image.BitmapScaler;
import proto.ChatModels;

/**
 * The activity is its own click listener, input and attachment listener, content checker for the
 * custom message holders, date header formatter and ChatMessageManager.ChatView. The manager
 * reaches it through that ChatView interface: onCreate sets manager.view to this and onDestroy
 * sets it back to null, so code that reads manager.view must allow for null.
 */
public class ChatActivity extends ErrorHandlingActivity
        implements MessagesListAdapter.OnMessageClickListener<ChatMessage>,
                   MessagesListAdapter.OnMessageLongClickListener<ChatMessage>,
                   MessageInput.InputListener, MessageInput.AttachmentsListener,
                   MessageHolders.ContentChecker<ChatMessage>,
                   com.stfalcon.chatkit.utils.DateFormatter.Formatter, ChatMessageManager.ChatView {

    public static final int placeholderCode = 0;

    /**
     * The status banner. updateConnectionStatus alone decides its text and visibility.
     */
    public View statusHeaderLayout;
    public TextView statusHeaderText;

    /**
     * Listing header views. updateListingHeader fills them from the listing field and hides the
     * whole header when there is no listing.
     */
    public View listingHeaderView;
    public Button listingButton;
    public ImageView listingImageView;
    public TextView listingTitleText;
    public TextView listingPriceText;
    public TextView listingDateText;
    public ViewGroup listingStatusLayout;
    public TextView listingStatusText;

    /**
     * Action buttons. They are all shown or hidden together by updateButtons, according to who
     * owns the listing and what state the offer is in.
     */
    public Button homePageButton;
    public Button reportButton;
    public Button makeOfferButton;
    public Button editOfferButton;
    public Button cancelOfferButton;
    public Button acceptOfferButton;
    public Button declineOfferButton;
    public Button archiveButton;
    public Button reviewButton;

    public MessagesList messagesList;
    public MessagesListAdapter<ChatMessage> messagesAdapter;

    /**
     * The other participant. onCreate reads it from the intent, and userChangedReceiver replaces
     * it with the cached copy when that user changes. Most of onCreate calls getId on it without a
     * null check.
     */
    public ChatUser chatUser;
    /**
     * Listing of the conversation, 0 for none. onCreate also forces it to 0 for an inactive
     * account. It is part of every message query, every outgoing message and every offer request.
     */
    public int listingId;
    /**
     * 0 means no offer is known yet. It can be set from the intent, by the database lookup in
     * onCreate, or by offerChangedReceiver when a matching offer appears. onActivityResult uses it
     * to decide between editing an offer and creating one.
     */
    public int listingOfferId;
    /**
     * Null when the intent carried no listing. A null listing hides the header and leaves only the
     * home and report buttons visible.
     */
    public ChatListing listing;
    /**
     * Read by canReview, updateButtons, the review button and the review result handler. While it
     * is null, updateButtons shows only the home and report buttons and the review button does
     * nothing.
     */
    public ChatConversation conversation;
    public ChatListingOffer listingOffer = null;
    /**
     * Author of every message sent from this screen. Its id is the account id as a string, the
     * same string passed to the adapter as sender id, so these messages render as outgoing.
     */
    public ChatAuthor currentAuthor;

    /**
     * Builds the launch intent. The user and listing are stored as Gson JSON strings and the two
     * ids as ints, with 0 meaning none. The listing extra is left out when the listing is null, so
     * onCreate then leaves the listing field null.
     */
    public static Intent createIntent(Context context, ChatUser chatUser, int listingId, int listingOfferId,
                                      ChatListing listing) {
        Intent intent = new Intent(context, ChatActivity.class);
        Gson gson = new Gson();
        intent.putExtra("co.ralmevan.assistant.chat_user", gson.toJson(chatUser, ChatUser.class));
        intent.putExtra("co.ralmevan.assistant.chat_listing_id", listingId);
        intent.putExtra("co.ralmevan.assistant.chat_listing_offer_id", listingOfferId);
        if (listing != null) {
            intent.putExtra("co.ralmevan.assistant.chat_listing", gson.toJson(listing, ChatListing.class));
        }
        return intent;
    }

    /**
     * Steps run in a fixed order. Intent fields come first, then the offer is resolved, then the
     * shared message list is loaded. Views are looked up before the update methods that use them
     * run. The adapter is filled from the manager list, the activity registers as the manager's
     * view, the receivers are registered, and last the conversation is requested from the server.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The user JSON is turned into a ChatUser; the window title becomes that user's name only
        // when the result is non-null.
        final String userJson = getIntent().getStringExtra("co.ralmevan.assistant.chat_user");
        if (null != userJson) {
            chatUser = (ChatUser) d_2.a(userJson, ChatUser.class);
            if (null != chatUser) {
                setTitle(chatUser.getName());
            }
        }

        // Missing extras default to 0, which every later check treats as "no listing" or "no
        // offer".
        this.listingId = getIntent().getIntExtra("co.ralmevan.assistant.chat_listing_id", 0);
        this.listingOfferId = getIntent().getIntExtra("co.ralmevan.assistant.chat_listing_offer_id", 0);

        final String listingJson = getIntent().getStringExtra("co.ralmevan.assistant.chat_listing");
        if (null != listingJson) {
            this.listing = (ChatListing) d_2.a(listingJson, ChatListing.class);
        }

        currentAuthor = new ChatAuthor(Integer.toString(AccountStore.getInstance().account.getId()),
                AccountStore.getInstance().account.getUsername(),
                AccountStore.getInstance().account.getProfile().getAvatarUrl());

        // The user is written to the database only when it reports isStored and ChatUserCache has
        // no entry for its id. A user that is already cached is not written again.
        if (null != this.chatUser && this.chatUser.isStored()
                && null == ChatUserCache.getInstance().getUser(this.chatUser.getId())) {
            ChatDao.getInstance().saveUser(this.chatUser);
        }

        // With an inactive account the conversation is keyed to listing 0: queries, the server
        // request and outgoing messages all use 0. The listing object from the intent is kept, so
        // the header still shows it.
        if (!AccountStore.getInstance().account.isActive()) {
            this.listingId = 0;
        }

        // An offer id from the intent is looked up directly in ChatSellerCache. Without one, the
        // offer is searched in the database using the listing and the party who is not the listing
        // owner.
        if (this.listingOfferId > 0) {
            this.listingOffer = ChatSellerCache.getInstance().getSeller(this.listingOfferId);

        } else {
            if (null != this.listing) {
                final ChatListingOffer offer;
                // When the chat user owns the listing, the current account is the one making the
                // offer, so the search uses the account id. Example: listing owner 12 and chat
                // user 12 searches offers by the account id; chat user 30 on a listing owned by
                // the account searches offers by 30.
                if (this.chatUser.getId() == this.listing.getUserId()) {
                    final int accountId = AccountStore.getInstance().account.getId();
                    offer = ChatDao.getInstance().findOfferByListingAndUser(this.listing.getId(), accountId);

                } else {
                    offer = ChatDao.getInstance().findOfferByListingAndUser(this.listing.getId(), this.chatUser.getId());
                }
                this.listingOffer = offer;
                // A found offer also sets listingOfferId, so later offer notifications and the
                // offer form treat the offer as existing.
                if (null != offer) {
                    this.listingOfferId = offer.id;
                }
            }
        }

        // setup chat messages.
        final ChatMessageManager manager = ChatMessageManager.getInstance();
        // ChatMessageManager is a singleton that outlives this activity. Its messages list is
        // rebuilt only when the stored user and listing pair differs. Example: reopening user 7 on
        // listing 3 right after leaving it reuses the list as it stands; opening user 7 on listing
        // 4 clears the list and reloads it from the database.
        final Application application = AppHolder.getInstance().application;
        final int chatUserId = this.chatUser.getId();
        final int chatListingId = this.listingId;
        manager.application = application;
        if (manager.userId != chatUserId || manager.listingId != chatListingId) {
            manager.messages.clear();

            // Rows whose sender equals this session user id get the "me" author, and all other
            // rows get the "other" author. Name and avatar for "other" come only from
            // ChatUserCache, so an uncached user is shown by id alone.
            final int accountUserId = SessionStore.getInstance().getUserId();
            final ChatAuthor me = new ChatAuthor(Integer.toString(accountUserId),
                    ((AccountStore) SessionStore.getInstance().store).account.getUsername(),
                    ((AccountStore) SessionStore.getInstance().store).getAvatarUrl());
            final ChatAuthor other = new ChatAuthor(Integer.toString(chatUserId));
            final ChatUser cachedUser = ChatUserCache.getInstance().getUser(chatUserId);
            if (null != cachedUser) {
                other.name = cachedUser.getName();
                other.avatar = cachedUser.getAvatarUrl();
            }

            // received and sent messages.
            final ChatDao dao = ChatDao.getInstance();
            final ArrayList<ChatModels.ChatMessage> records = new ArrayList<>();
            // Reads every stored message between the account and this user for the listing: the
            // user may be sender or receiver, and the listing id must match. All rows are copied
            // out before the cursor closes, and finally closes the cursor even if reading a row
            // throws.
            final ChatCursor cursor = dao.query("chat_message",
                    "(from_user_id = ? OR to_user_id = ?) AND listing_id = ?",
                    new String[]{Integer.toString(chatUserId), Integer.toString(chatUserId),
                            Integer.toString(chatListingId)});
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    records.add(cursor.getChatMessage());
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // Every database message gets id 0 and the sent/received status. Its payload is then
            // parsed by type into imageContent, listing, user or offer, which hasContentFor checks
            // to pick a view holder.
            for (ChatModels.ChatMessage record : records) {
                final ChatMessage message = new ChatMessage();
                message.id = 0;
                message.record = record;
                message.status = ChatMessageStatus.ChatMessageStatusSentReceived;
                if (record.getFromUserId() == accountUserId) {
                    message.author = me;
                } else {
                    message.author = other;
                }
                // The bitmap comes from ImageCache by record id when it is there. Otherwise it is
                // decoded from the record content. A download is started whenever ImageCache
                // reports no image for that record id, whichever of the two sources filled the
                // bitmap.
                if (record.getType() == ChatMessageType.ChatMessageTypeImage.getValue()) {
                    final ImageMessageContent content = new ImageMessageContent(6);
                    Bitmap bitmap = ImageCache.getInstance().loadBitmap(record.getId());
                    if (null == bitmap) {
                        bitmap = ThumbnailCodec.decode(manager.application, record.getContent());
                    }
                    content.image = bitmap;
                    message.imageContent = content;
                    if (!ImageCache.getInstance().hasImage(record.getId())) {
                        ImageDownloader.getInstance().download(message);
                    }
                } else if (record.getType() == ChatMessageType.ChatMessageTypeListing.getValue()) {
                    message.listing = ListingRepository.getInstance().parseListing(record.getContent());
                } else if (record.getType() == ChatMessageType.ChatMessageTypeUser.getValue()) {
                    message.user = ListingRepository.getInstance().parseUser(record.getContent());
                } else if (record.getType() == ChatMessageType.ChatMessageTypeOffer.getValue()) {
                    message.offer = ListingRepository.getInstance().parseOffer(record.getContent());
                } else if (record.getType() == ChatMessageType.ChatMessageTypeViewing.getValue()) {
                    ListingRepository.getInstance().parseViewing(record.getContent());
                    message.viewing = null;
                }
                manager.messages.add(message);
            }

            // messages still waiting to be sent.
            final ChatDao sendDao = ChatDao.getInstance();
            final ArrayList<ChatRecord> sendRecords = new ArrayList<>();
            final ChatCursor sendCursor = sendDao.query("chat_send_message", "user_id = ? AND listing_id = ?",
                    new String[]{Integer.toString(chatUserId), Integer.toString(chatListingId)});
            try {
                sendCursor.moveToFirst();
                while (!sendCursor.isAfterLast()) {
                    sendRecords.add(sendCursor.getSendRecord(sendDao.userId));
                    sendCursor.moveToNext();
                }
            } finally {
                sendCursor.close();
            }

            for (ChatRecord sendRecord : sendRecords) {
                // Rows with empty content are skipped. An image row is inserted with empty content
                // and only gets its file name after the JPEG has been written in onActivityResult,
                // so an image whose file was never saved does not appear.
                if (sendRecord.message.getContent().length() > 0) {
                    final ChatMessage message = new ChatMessage();
                    message.id = sendRecord.message.getId();
                    message.record = sendRecord.message;
                    final ChatMessageStatus status = sendRecord.status;
                    if (status == ChatMessageStatus.ChatMessageStatusSending) {
                        // an interrupted send is marked as failed.
                        message.status = ChatMessageStatus.ChatMessageStatusSendFailed;
                        // The failed status is also written back to the database, so the next
                        // reload shows it as failed and it is not read as sending again.
                        ChatDao.getInstance().updateMessageStatus(sendRecord.message.getId(), message.status);
                    } else {
                        message.status = status;
                    }
                    message.author = me;
                    // For a pending image, the record content is a file name inside the image
                    // directory. A missing directory or file leaves the bitmap null, but
                    // imageContent is still set, so the message keeps the image view holder.
                    if (sendRecord.message.getType() == ChatMessageType.ChatMessageTypeImage.getValue()) {
                        final ImageMessageContent content = new ImageMessageContent(6);
                        final File imageDir = ImageCache.getInstance().getImageDirectory();
                        if (null != imageDir) {
                            final File file = new File(imageDir, sendRecord.message.getContent());
                            if (file.exists()) {
                                content.image = BitmapFactory.decodeFile(file.getAbsolutePath());
                            }
                        }
                        message.imageContent = content;
                    } else if (sendRecord.message.getType() == ChatMessageType.ChatMessageTypeListing.getValue()) {
                        message.listing = ListingRepository.getInstance().parseListing(sendRecord.message.getContent());
                    } else if (sendRecord.message.getType() == ChatMessageType.ChatMessageTypeUser.getValue()) {
                        message.user = ListingRepository.getInstance().parseUser(sendRecord.message.getContent());
                    } else if (sendRecord.message.getType() == ChatMessageType.ChatMessageTypeOffer.getValue()) {
                        message.offer = ListingRepository.getInstance().parseOffer(sendRecord.message.getContent());
                    } else if (sendRecord.message.getType() == ChatMessageType.ChatMessageTypeViewing.getValue()) {
                        ListingRepository.getInstance().parseViewing(sendRecord.message.getContent());
                        message.viewing = null;
                    }
                    manager.messages.add(message);
                }
            }
        }
        // userId and listingId mark which conversation the shared list holds, for the reuse check
        // above. activeUserId and activeListingId are set to 0 again in onDestroy, while userId
        // and listingId are kept.
        manager.userId = chatUserId;
        manager.listingId = chatListingId;
        manager.activeUserId = chatUserId;
        manager.activeListingId = chatListingId;

        // clear badge
        ChatStore.getInstance().clearUnread(chatUserId, chatListingId);

        // setup connection status.
        this.statusHeaderLayout = findViewById(R.id.chat_status_header_layout);
        this.statusHeaderText = (TextView) findViewById(R.id.chat_status_header_text_view);

        final Button statusHeaderButton = (Button) findViewById(R.id.chat_status_header_button);
        // Tapping the banner retries whichever step failed. With no network it does nothing. A
        // failed login asks LoginManager to refresh. A system error logs in again with the stored
        // token. A successful login with a dropped or duplicated connection reconnects, unless a
        // connection attempt is already running. Otherwise it only redraws the banner.
        statusHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ResourceUtils.isNetworkAvailable()) {
                    if (AuthManager.getInstance().loginState != ChatLoginErrorCode.ChatLoginErrorCodeSucceed) {
                        if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeFailed) {
                            LoginManager.getInstance().refresh();
                        } else if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeSystemError) {
                            AuthManager.getInstance().login(AccountStore.getInstance().token);
                        }

                    } else { // login state is succeed
                        if (ChatSession.getInstance().isDisconnected() || AuthManager.getInstance().loggedOutDuplicated) {
                            if (!ChatSession.getInstance().isConnecting()) {
                                ChatSession.getInstance().connect(true);
                            }

                        } else {
                            updateConnectionStatus();
                        }
                    }
                }
            }
        });
        // Sets the banner once at start; the connection receivers registered below keep it current
        // after that.
        updateConnectionStatus();

        // setup listing header.
        this.listingHeaderView = findViewById(R.id.chat_listing_header_view);
        this.listingButton = (Button) findViewById(R.id.chat_listing_button);
        this.listingImageView = (ImageView) findViewById(R.id.chat_listing_image_view);
        this.listingTitleText = (TextView) findViewById(R.id.chat_listing_title_text_view);
        this.listingPriceText = (TextView) findViewById(R.id.chat_listing_price_text_view);
        this.listingDateText = (TextView) findViewById(R.id.chat_listing_date_text_view);
        this.listingStatusLayout = (ViewGroup) findViewById(R.id.chat_listing_status_layout);
        this.listingStatusText = (TextView) findViewById(R.id.chat_listing_status_text_view);

        // The listing opens with its owner attached. The owner is the chat user when that user
        // owns it, or the current account, built into a ChatUser, when the account owns it. A
        // listing owned by neither party does nothing.
        this.listingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listing) {
                    if (listing.getUserId() == chatUser.getId()) {
                        final Classified classified = new Classified(listing, chatUser);
                        final Intent intent = ClassifiedActivity.createIntent(ChatActivity.this, classified);
                        startActivity(intent);
                    } else if (listing.getUserId() == AccountStore.getInstance().getUserId()) {
                        // The account owner is turned into a ChatUser from the account's id, name,
                        // avatar and role. Creation time is set to now, verified to true and
                        // blocked to false.
                        final ChatUser owner = new ChatUser();
                        owner.setId(AccountStore.getInstance().getUserId());
                        owner.setName(AccountStore.getInstance().account.getUsername());
                        owner.setAvatarUrl(AccountStore.getInstance().getAvatarUrl());
                        owner.setBlocked(false);
                        owner.setRoleId(AccountStore.getInstance().account.getRoleId());
                        owner.setCreatedAt(new Date());
                        owner.setVerified(true);

                        final Classified classified = new Classified(listing, owner);
                        final Intent intent = ClassifiedActivity.createIntent(ChatActivity.this, classified);
                        startActivity(intent);
                    }
                }
            }
        });

        updateListingHeader();

        // setup action buttons.
        this.homePageButton = (Button) findViewById(R.id.chat_home_page_button);
        this.reportButton = (Button) findViewById(R.id.chat_report_button);
        this.makeOfferButton = (Button) findViewById(R.id.chat_make_offer_button);
        this.editOfferButton = (Button) findViewById(R.id.chat_edit_offer_button);
        this.cancelOfferButton = (Button) findViewById(R.id.chat_cancel_offer_button);
        this.acceptOfferButton = (Button) findViewById(R.id.chat_accept_offer_button);
        this.declineOfferButton = (Button) findViewById(R.id.chat_decline_offer_button);
        this.archiveButton = (Button) findViewById(R.id.chat_archive_button);
        this.reviewButton = (Button) findViewById(R.id.chat_review_button);

        this.homePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserHome();
            }
        });

        this.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReportUser();
            }
        });

        // Opens the offer form with request code 1 and the listing price as the starting value.
        // The edit button below uses the same code with the current offer price, and
        // onActivityResult decides between edit and create from listingOfferId, not from which
        // button was pressed.
        this.makeOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listing) {
                    final String currencySymbol = listing.getCurrencySymbol();
                    final double initialOfferPrice = listing.getPrice();
                    Intent intent = new Intent(ChatActivity.this, ListingOfferActivity.class);
                    intent.putExtra("co.ralmevan.assistant.currency_symbol", currencySymbol);
                    intent.putExtra("co.ralmevan.assistant.initial_offer_price", initialOfferPrice);
                    startActivityForResult(intent, 1);
                }
            }
        });

        this.editOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listing && null != listingOffer) {
                    final String currencySymbol = listing.getCurrencySymbol();
                    final double initialOfferPrice = listingOffer.price;
                    Intent intent = new Intent(ChatActivity.this, ListingOfferActivity.class);
                    intent.putExtra("co.ralmevan.assistant.currency_symbol", currencySymbol);
                    intent.putExtra("co.ralmevan.assistant.initial_offer_price", initialOfferPrice);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Cancel, accept, decline and archive all ask for confirmation first. The positive-button
        // listeners are constructed with this activity and do the work; the no buttons use
        // separate listener classes.
        this.cancelOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setTitle(R.string.chat_cancel_offer);
                builder.setMessage(R.string.chat_confirm_cancel_offer);
                builder.setPositiveButton(R.string.yes, new ChatCancelOfferListener(ChatActivity.this));
                builder.setNegativeButton(R.string.no, new ChatDialogCloseListener(ChatActivity.this));
                builder.show();
            }
        });

        this.acceptOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setTitle(R.string.chat_accept_offer);
                builder.setMessage(R.string.chat_confirm_accept_offer);
                builder.setPositiveButton(R.string.yes, new ChatAcceptOfferListener(ChatActivity.this));
                builder.setNegativeButton(R.string.no, new ChatDialogIgnoreListener(ChatActivity.this));
                builder.show();
            }
        });

        this.declineOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setTitle(R.string.chat_decline_offer);
                builder.setMessage(R.string.chat_confirm_decline_offer);
                builder.setPositiveButton(R.string.yes, new ChatDeclineOfferListener(ChatActivity.this));
                builder.setNegativeButton(R.string.no, new ChatDismissListener(ChatActivity.this));
                builder.show();
            }
        });

        this.archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setTitle(null);
                builder.setMessage(R.string.classified_confirm_change);
                builder.setPositiveButton(R.string.yes, new ChatArchiveListener(ChatActivity.this));
                builder.setNegativeButton(R.string.no, new ChatCancelListener(ChatActivity.this));
                builder.show();
            }
        });

        // Checks run in order, and the first match wins. An expired review period comes first,
        // then an already published review, then an expired edit period. Only after those does an
        // accepted offer open the review screen; otherwise an accepted offer is asked for.
        // Example: an expired period shows that alert even when an accepted offer exists.
        this.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != conversation) {
                    if (conversation.isReviewPeriodExpired()) {
                        showAlert(getString(R.string.chat_review_period_expired));

                    } else if (null != conversation.getReview() &&
                            conversation.getReview().isPublished()) {
                        showAlert(getString(R.string.chat_review_is_published));

                    } else if (null != conversation.getReview() &&
                            conversation.getReview().isEditPeriodExpired()) {
                        showAlert(getString(R.string.chat_review_edit_period_expired));

                    } else if (null != listingOffer && listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusAccepted.getValue()) {
                        final ChatUser chatUser = ChatActivity.this.chatUser;
                        final int listingId = ChatActivity.this.listingId;
                        final ChatReview review = conversation.getReview();
                        // The existing review, if any, is passed along as JSON so the review
                        // screen can edit it; the result comes back with request code 2.
                        Intent intent = new Intent(ChatActivity.this, PublishReviewActivity.class);
                        Gson gson = new Gson();
                        intent.putExtra("co.ralmevan.assistant.chat_user", gson.toJson(chatUser, ChatUser.class));
                        intent.putExtra("co.ralmevan.assistant.listing_id", listingId);
                        if (null != review) {
                            intent.putExtra("co.ralmevan.assistant.review", gson.toJson(review, ChatReview.class));
                        }
                        startActivityForResult(intent, 2);

                    } else {
                        showAlert(getString(R.string.chat_review_need_accepted_offer));
                    }
                }
            }
        });

        // Runs after every button has been looked up, because updateButtons sets visibility on all
        // of them without null checks.
        updateButtons();

        // setup chat messages.
        messagesList = (MessagesList) findViewById(R.id.messages_list);

        // Custom content types 1, 5, 6 and 7 (image, listing, user, offer) must match the cases in
        // hasContentFor. For each message the adapter asks this activity which type has content,
        // and a message with none of them falls back to the default text holders.
        final MessageHolders holders = new MessageHolders();
        holders.setIncomingTextConfig(ChatIncomingTextMessageViewHolder.class,
                R.layout.webchatkit_message_item_incoming_text);

        holders.setOutcomingTextConfig(ChatOutcomingTextMessageViewHolder.class,
                R.layout.webchatkit_message_item_outcoming_text);

        holders.registerContentType(
                (byte)1,
                ChatIncomingImageMessageViewHolder.class, R.layout.webchatkit_message_item_incoming_image,
                ChatOutcomingImageMessageViewHolder.class, R.layout.webchatkit_message_item_outcoming_image,
                this);

        holders.registerContentType(
                (byte)5,
                ChatIncomingListingMessageViewHolder.class, R.layout.webchatkit_message_item_incoming_listing,
                ChatOutcomingListingMessageViewHolder.class, R.layout.webchatkit_message_item_outcoming_listing,
                this);

        holders.registerContentType(
                (byte)6,
                ChatIncomingUserMessageViewHolder.class, R.layout.webchatkit_message_item_incoming_user,
                ChatOutcomingUserMessageViewHolder.class, R.layout.webchatkit_message_item_outcoming_user,
                this);

        holders.registerContentType(
                (byte)7,
                ChatIncomingListingOfferMessageViewHolder.class, R.layout.webchatkit_message_item_incoming_offer,
                ChatOutcomingListingOfferMessageViewHolder.class, R.layout.webchatkit_message_item_outcoming_offer,
                this);

        // The adapter compares each message author id with this sender id to choose the incoming
        // or outgoing layout. currentAuthor and the loaded "me" author both use the account id as
        // a string.
        final String senderId = Integer.toString(AccountStore.getInstance().account.getId());
        this.messagesAdapter = new MessagesListAdapter<ChatMessage>(senderId, holders, null);
        this.messagesAdapter.setOnMessageClickListener(this);
        this.messagesAdapter.setOnMessageLongClickListener(this);
        this.messagesAdapter.setDateHeadersFormatter(this);

        messagesList.setAdapter(this.messagesAdapter);

        // load existing messages.
        final ArrayList<ChatMessage> existingMessages = new ArrayList<>();
        existingMessages.addAll(ChatMessageManager.getInstance().messages);
        messagesAdapter.addToEnd(existingMessages, true);

        // setup message input view.
        final MessageInput input = (MessageInput) findViewById(R.id.message_input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);

        // register chat view
        ChatMessageManager.getInstance().view = this;

        // Each notification name is passed with the receiver field declared below, and the chain
        // ends by registering connectClosedReceiver with ReceiverRegistry. onDestroy unregisters
        // the same eleven receivers one by one.
        d_2.g("kChatClientConnectFailedNotification",
                d_2.g("kChatClientConnectedNotification",
                d_2.g("kChatClientConnectingNotification",
                d_2.g("kNetworkingStateDidChangeNotification",
                d_2.g("kChatAuthenticateCenterDidLogoutDuplicatedNotification",
                d_2.g("kChatAuthenticateCenterDidLoginFailedNotification",
                d_2.g("kChatAuthenticateCenterDidLoginNotification",
                d_2.g("kChatListingOfferCacheChangedNotification",
                d_2.g("kChatListingCacheChangedNotification",
                d_2.g("kChatUserCacheChangedNotification", ReceiverRegistry.getInstance(), userChangedReceiver),
                listingChangedReceiver), offerChangedReceiver), authLoginReceiver), authErrorReceiver),
                duplicatedConnectionReceiver), networkStateReceiver), connectingReceiver), connectedReceiver),
                connectFailedReceiver)
                .registerReceiver(connectClosedReceiver, new IntentFilter("kChatClientConnectClosedNotification"));

        // Requests the conversation for this user and listing from the server, using the possibly
        // zeroed listingId. The response goes to a ChatLoadCallback built with this activity,
        // wrapped in an ItemCallback.
        if (null != this.chatUser) {
            final ApiClient api = ApiClient.getInstance();
            final int conversationUserId = this.chatUser.getId();
            final int conversationListingId = this.listingId;
            final ChatLoadCallback callback = new ChatLoadCallback(this);
            final Request request = new Request.Builder()
                    .url("https://assistant.example" + String.format(Locale.US, "/api/v2/chats/%d/listing/%d/",
                            conversationUserId, conversationListingId))
                    .build();
            api.client.newCall(request).enqueue(new ItemCallback(api, callback));
        }
    }


    // mark: - broadcast receiver for updates.
    public BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int extraUserId = intent.getIntExtra("user_id", 0);
                    // Acts only on a positive id equal to the current chat user. The menu is
                    // invalidated because the block and unblock menus depend on the refreshed
                    // blocked flag.
                    if (extraUserId > 0 && chatUser.getId() == extraUserId) {
                        chatUser = ChatUserCache.getInstance().getUser(extraUserId);
                        setTitle(chatUser.getName());
                        updateButtons();
                        invalidateOptionsMenu();
                    }
                }
            });
        }
    };

    public BroadcastReceiver listingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts only when the changed listing is this conversation's listing id. The
                    // listing is then reloaded from ChatConversationCache, and the buttons, header
                    // and menu are refreshed.
                    int extraListingId = intent.getIntExtra("listing_id", 0);
                    if (extraListingId > 0) {
                        if (listingId == extraListingId) {
                            listing = ChatConversationCache.getInstance().getConversation(extraListingId);
                            updateButtons();
                            updateListingHeader();
                            invalidateOptionsMenu();
                        }
                    }
                }
            });
        }
    };

    public BroadcastReceiver offerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Two cases apply. A change to the known offer reloads it. When no offer is
                    // known yet, a new offer is adopted if it is for this listing and was made by
                    // either participant. Example: listingOfferId 0 and offer 55 on listing 3 by
                    // the chat user sets listingOfferId to 55 and shows the owner's accept and
                    // decline buttons.
                    int extraOfferId = intent.getIntExtra("offer_id", 0);
                    if (extraOfferId > 0) {
                        if (listingOfferId == extraOfferId) {
                            listingOffer = ChatSellerCache.getInstance().getSeller(extraOfferId);
                            updateButtons();
                            invalidateOptionsMenu();

                        } else if (listingOfferId == 0) {
                            // check whether offer is added.
                            final ChatListingOffer offer = ChatSellerCache.getInstance().getSeller(extraOfferId);
                            if (offer.listingId == listingId &&
                                    (offer.userId == AccountStore.getInstance().account.getId() ||
                                            offer.userId == chatUser.getId())) {
                                listingOfferId = offer.id;
                                listingOffer = offer;
                                updateButtons();
                                invalidateOptionsMenu();
                            }
                        }
                    }
                }
            });
        }
    };

    public BroadcastReceiver connectingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };

    public BroadcastReceiver connectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };

    /**
     * Besides redrawing the banner, a duplicated connection also shows an error message.
     */
    public BroadcastReceiver duplicatedConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                    showErrorMessage(getString(R.string.message_error_duplicated_connection));
                }
            });
        }
    };

    public BroadcastReceiver connectFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                    // The error text is shown only when the sender set the showErrorMessage flag
                    // and supplied a message; otherwise only the banner changes.
                    if (intent.getBooleanExtra("showErrorMessage", false)) {
                        String errorMessage = intent.getStringExtra("error");
                        if (null != errorMessage) {
                            showErrorMessage(errorMessage);
                        }
                    }
                }
            });
        }
    };

    public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };

    public BroadcastReceiver authLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };

    public BroadcastReceiver authErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };

    public BroadcastReceiver connectClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatus();
                }
            });
        }
    };


    // mark: - activity.
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Setting the active ids to 0 marks that no chat screen is open. userId and listingId are
     * kept, so the manager's list is reused if the same conversation opens again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop receiving messages.
        final ChatMessageManager manager = ChatMessageManager.getInstance();
        manager.activeUserId = 0;
        manager.activeListingId = 0;

        // unregister chat view
        ChatMessageManager.getInstance().view = null;

        // unregister receivers.
        ReceiverRegistry.getInstance().unregisterReceiver(this.userChangedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.listingChangedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.offerChangedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.authLoginReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.authErrorReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.duplicatedConnectionReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.networkStateReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.connectingReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.connectedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.connectFailedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(this.connectClosedReceiver);
    }

    // mark: - menu items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (null != chatUser && chatUser.isBlocked()) {
            getMenuInflater().inflate(R.menu.activity_chat_unblock, menu);

        } else {
            getMenuInflater().inflate(R.menu.activity_chat_block, menu);
        }

        return true;
    }

    /**
     * Home closes the screen. Block and unblock each need confirmation in a dialog; the work is
     * done by the positive-button listener built with this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;

        } else if (id == R.id.menu_item_home) {
            openUserHome();
            return true;

        } else if (id == R.id.menu_item_report) {
            openReportUser();
            return true;

        } else if (id == R.id.menu_item_block) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.chat_action_block);
            builder.setMessage(R.string.chat_confirm_block);
            builder.setPositiveButton(R.string.chat_action_block, new ChatFavoriteClickListener(this));
            builder.setNegativeButton(R.string.cancel, new ChatNoopClickListener(this));
            builder.show();
            return true;

        } else if (id == R.id.menu_item_unblock) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.chat_action_unblock);
            builder.setMessage(R.string.chat_confirm_unblock);
            builder.setPositiveButton(R.string.chat_action_unblock, new ChatUnfavoriteClickListener(this));
            builder.setNegativeButton(R.string.cancel, new ChatDismissClickListener(this));
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without a chat user; otherwise it passes the user id to the user screen.
     */
    public final void openUserHome() {
        if (null != chatUser) {
            int userId = chatUser.getId();
            Intent intent = new Intent(ChatActivity.this, UserActivity.class);
            intent.putExtra("co.ralmevan.assistant.user_id", userId);
            startActivity(intent);
        }
    }

    /**
     * Does nothing without a chat user; otherwise it passes the user id to the report screen.
     */
    public final void openReportUser() {
        if (null != chatUser) {
            int userId = chatUser.getId();
            Intent intent = new Intent(ChatActivity.this, ReportUserActivity.class);
            intent.putExtra("co.ralmevan.assistant.user_id", userId);
            startActivity(intent);
        }
    }

    // mark: - messages update.
    public void updateMessage(final ChatMessage message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messagesAdapter.update(message.getId(), message);
            }
        });
    }

    @Override
    public void onMessageClick(ChatMessage message) {
        final ChatMessageManager manager = ChatMessageManager.getInstance();
        // Image and offer messages are never resent by a tap. Any other non-null message whose
        // send failed is marked Sending before the resend so the list shows the new state first.
        if (null != message && null == message.imageContent && null == message.offer
                && message.status == ChatMessageStatus.ChatMessageStatusSendFailed) {
            message.status = ChatMessageStatus.ChatMessageStatusSending;
            manager.updateMessage(this.messagesAdapter, message);
            manager.resendMessage(message);
        }
    }

    @Override
    public void onMessageLongClick(ChatMessage message) {
    }


    /**
     * Also used by onSubmit for new text messages, not only for resends. The message takes the
     * database record id and is marked sending. It is appended to the shared list, and
     * ChatMessageUpdateTask is posted when a view is registered. The dispatcher is given this
     * activity's listingId rather than the record's own listing id.
     */
    public final void resendMessage(ChatModels.ChatMessage chatMessage, int messageId) {
        final ChatMessage message = new ChatMessage();
        message.id = messageId;
        message.record = chatMessage;
        message.author = currentAuthor;

        // add to in-memory store as sending.
        final ChatMessageManager manager = ChatMessageManager.getInstance();
        message.status = ChatMessageStatus.ChatMessageStatusSending;
        manager.messages.add(message);
        final ChatMessageManager.ChatView view = manager.view;
        if (null != view) {
            // manager.view is assumed to be a ChatActivity; the cast is needed to reach
            // runOnUiThread.
            final ChatActivity activity = (ChatActivity) view;
            activity.runOnUiThread(new ChatMessageUpdateTask(activity, message));
        }

        // send message
        MessageDispatcher.getInstance().sendMessage(
                messageId,
                chatMessage.getToUserId(),
                listingId,
                (byte) chatMessage.getType(),
                chatMessage.getContent());
    }

    /**
     * The picked bitmap is decoded from the JPEG bytes and shown at once through the manager. The
     * bytes are then uploaded as a multipart form. Only after a successful upload is the chat
     * message sent, carrying the returned image id and a thumbnail. Both upload failure and empty
     * JSON mark the record failed in ChatStore.
     */
    public final void sendImageMessage(final ChatModels.ChatMessage chatMessage, final int messageId, final byte[] imageData) {
        // add to in-memory store
        final ChatMessage message = new ChatMessage();
        message.id = messageId;
        message.record = chatMessage;
        message.author = currentAuthor;

        final Bitmap localImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        final ImageMessageContent imageContent = new ImageMessageContent(6);
        imageContent.image = localImage;
        message.imageContent = imageContent;
        ChatMessageManager.getInstance().addMessage(message);

        final ApiClient uploader = ApiClient.getInstance();
        final int toUserId = chatMessage.getToUserId();
        final ResultCallback uploadCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final ImageUploadResult uploadResult = (ImageUploadResult) result;
                final ThumbnailMessage thumbnailMessage = new ThumbnailMessage();
                thumbnailMessage.setImageId(uploadResult.getImageId());

                // fall back to smaller thumbnails until the data fits.
                String thumbnailData = Base64.encodeToString(
                        ThumbnailCodec.encode(BitmapScaler.scaleToThumbnail(localImage, 120)), Base64.DEFAULT);
                if (thumbnailData.length() <= 7168) {
                    String.format(Locale.US, "getChatThumbnailData thumbnailImageData: %d",
                            Integer.valueOf(thumbnailData.length()));
                } else {
                    thumbnailData = Base64.encodeToString(
                            ThumbnailCodec.encode(BitmapScaler.scaleToThumbnail(localImage, 100)), Base64.DEFAULT);
                    if (thumbnailData.length() <= 7168) {
                        String.format(Locale.US, "getChatThumbnailData smallThumbnailImageData: %d",
                                Integer.valueOf(thumbnailData.length()));
                    } else {
                        thumbnailData = Base64.encodeToString(
                                ThumbnailCodec.encode(BitmapScaler.scaleToThumbnail(localImage, 80)), Base64.DEFAULT);
                        if (thumbnailData.length() <= 7168) {
                            String.format(Locale.US, "getChatThumbnailData tinyThumbnailImageData: %d",
                                    Integer.valueOf(thumbnailData.length()));
                        } else {
                            thumbnailData = null;
                        }
                    }
                }
                thumbnailMessage.setThumbnailData(thumbnailData);

                // Dates are written with DateTypeAdapter; sendOfferMessage builds its Gson the
                // same way for offer content.
                final Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateTypeAdapter())
                        .create();

                final String content = gson.toJson(thumbnailMessage, ThumbnailMessage.class);
                if (!TextUtils.isEmpty(content)) {
                    MessageDispatcher.getInstance().sendMessage(
                            messageId,
                            chatMessage.getToUserId(), listingId,
                            (byte) chatMessage.getType(), content);

                } else {
                    ChatStore.getInstance().updateMessageStatus(messageId, ChatMessageStatus.ChatMessageStatusSendFailed);
                }
            }

            @Override
            public void onError(ApiResult error) {
                ChatStore.getInstance().updateMessageStatus(messageId, ChatMessageStatus.ChatMessageStatusSendFailed);
            }
        };

        // upload the image.
        final String boundary = UUID.randomUUID().toString();
        final MultipartBody body = new MultipartBody.Builder(boundary)
                .setType(MultipartBody.FORM)
                .addFormDataPart("to_user_id", Integer.toString(toUserId))
                .addFormDataPart("image", "image.jpg", RequestBody.create(ApiClient.JPEG, imageData))
                .build();
        final Request request = new Request.Builder()
                .url("https://chat.assistant.example/api/v2/images/")
                .method("POST", body)
                .build();
        uploader.client.newCall(request).enqueue(new UploadCallback(uploader, uploadCallback));
    }

    /**
     * Copies an offer into a ChatListingOffer and saves it through ChatStore. Creation time is set
     * from millisecond 0, not from the offer, and the type is set to the offer message type.
     */
    public static void cacheOfferMessage(ChatActivity activity, ChatOffer offer) {
        final ChatListingOffer seller = new ChatListingOffer();
        seller.id = offer.getId();
        seller.userId = offer.getUserId();
        seller.listingId = offer.getListingId();
        seller.price = offer.getPrice();
        seller.message = offer.getMessage();
        seller.createdAt = DateFormatter.fromMillis(0);
        seller.status = offer.getStatus();
        seller.responseAt = offer.getResponseAt();
        seller.type = ChatMessageType.ChatMessageTypeOffer.getValue();

        ChatStore.getInstance().saveOffer(seller);
    }

    /**
     * The offer is serialized to JSON and stored as an offer-type record addressed to the chat
     * user on this listing. It is sent only when the database insert returns a positive record id;
     * a failed insert sends nothing and shows nothing.
     */
    public static void sendOfferMessage(ChatActivity activity, final ChatOffer offer) {
        final ChatModels.ChatMessage.Builder builder = ChatModels.ChatMessage.newBuilder();
        builder.setId(0);
        builder.setFromUserId(AccountStore.getInstance().account.getId());
        builder.setToUserId(activity.chatUser.getId());
        builder.setListingId(activity.listingId);
        builder.setType(ChatMessageType.ChatMessageTypeOffer.getValue());

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        final String content = gson.toJson(offer, ChatOffer.class);
        builder.setContent(content);
        builder.setCreatedAt(DateFormatter.now());

        final ChatModels.ChatMessage chatMessage = builder.build();
        final int recordId = ChatDao.getInstance().insertMessage(chatMessage);
        if (recordId > 0) {
            activity.sendOfferRecord(chatMessage, recordId, offer);
        }
    }

    /**
     * Unlike resendMessage, the message is added through addMessage and no status is set here
     * before it is dispatched with the record id.
     */
    public final void sendOfferRecord(final ChatModels.ChatMessage chatMessage, final int messageId, final ChatOffer offer) {
        // add to in-memory store
        final ChatMessage message = new ChatMessage();
        message.id = messageId;
        message.record = chatMessage;
        message.author = currentAuthor;
        message.offer = offer;
        ChatMessageManager.getInstance().addMessage(message);

        // send message
        MessageDispatcher.getInstance().sendMessage(
                messageId,
                chatMessage.getToUserId(),
                listingId,
                (byte) chatMessage.getType(),
                chatMessage.getContent());
    }

    /**
     * Shows an alert with a warning icon and a single button that only closes it.
     */
    public final void showAlert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.elralor_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    // mark: - buttons.
    public final boolean canReview() {
        if (null != this.conversation) {
            return this.conversation.isReviewable();
        }
        return false;
    }

    /**
     * Picks exactly one visibility set for the nine buttons. First it checks whether there is a
     * listing and an open conversation, then whether an offer exists, then whether the chat user
     * owns the listing. After the first branch, listing and conversation are non-null, so later
     * branches call them without checks.
     */
    public final void updateButtons() {
        boolean isVisible = false;

        // show/hide edit buttons.
        if (null == listing || null == conversation || !conversation.isOpen()) {
            homePageButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
            makeOfferButton.setVisibility(View.INVISIBLE);
            editOfferButton.setVisibility(View.INVISIBLE);
            cancelOfferButton.setVisibility(View.INVISIBLE);
            acceptOfferButton.setVisibility(View.INVISIBLE);
            declineOfferButton.setVisibility(View.INVISIBLE);
            archiveButton.setVisibility(View.INVISIBLE);
            reviewButton.setVisibility(View.INVISIBLE);


        } else if (null != listingOffer) {
            if (this.chatUser.getId() == listing.getUserId()) {
                if (this.listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusPending.getValue() ||
                        this.listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusDeclined.getValue()) {
                    // buyer can edit or cancel the offer.
                    homePageButton.setVisibility(View.INVISIBLE);
                    reportButton.setVisibility(View.INVISIBLE);
                    makeOfferButton.setVisibility(View.INVISIBLE);
                    editOfferButton.setVisibility(View.VISIBLE);
                    cancelOfferButton.setVisibility(View.VISIBLE);
                    acceptOfferButton.setVisibility(View.INVISIBLE);
                    declineOfferButton.setVisibility(View.INVISIBLE);
                    archiveButton.setVisibility(View.INVISIBLE);
                    reviewButton.setVisibility(View.INVISIBLE);

                } else if (this.listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusCanceled.getValue()) {
                    // buyer can make a new offer.
                    homePageButton.setVisibility(View.VISIBLE);
                    reportButton.setVisibility(View.INVISIBLE);
                    makeOfferButton.setVisibility(View.VISIBLE);
                    editOfferButton.setVisibility(View.INVISIBLE);
                    cancelOfferButton.setVisibility(View.INVISIBLE);
                    acceptOfferButton.setVisibility(View.INVISIBLE);
                    declineOfferButton.setVisibility(View.INVISIBLE);
                    archiveButton.setVisibility(View.INVISIBLE);
                    reviewButton.setVisibility(View.INVISIBLE);

                } else {
                    homePageButton.setVisibility(View.VISIBLE);
                    makeOfferButton.setVisibility(View.INVISIBLE);
                    editOfferButton.setVisibility(View.INVISIBLE);
                    cancelOfferButton.setVisibility(View.INVISIBLE);
                    acceptOfferButton.setVisibility(View.INVISIBLE);
                    declineOfferButton.setVisibility(View.INVISIBLE);
                    archiveButton.setVisibility(View.INVISIBLE);

                    if(canReview()) {
                        reportButton.setVisibility(View.INVISIBLE);
                        reviewButton.setVisibility(View.VISIBLE);
                    } else {
                        reportButton.setVisibility(View.VISIBLE);
                        reviewButton.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                if (this.listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusPending.getValue()) {
                    // owner can accept or decline the offer.
                    homePageButton.setVisibility(View.INVISIBLE);
                    reportButton.setVisibility(View.INVISIBLE);
                    makeOfferButton.setVisibility(View.INVISIBLE);
                    editOfferButton.setVisibility(View.INVISIBLE);
                    cancelOfferButton.setVisibility(View.INVISIBLE);
                    acceptOfferButton.setVisibility(View.VISIBLE);
                    declineOfferButton.setVisibility(View.VISIBLE);
                    archiveButton.setVisibility(View.INVISIBLE);
                    reviewButton.setVisibility(View.INVISIBLE);

                } else {
                    // owner can archive the listing once the offer is accepted.
                    homePageButton.setVisibility(View.VISIBLE);
                    makeOfferButton.setVisibility(View.INVISIBLE);
                    editOfferButton.setVisibility(View.INVISIBLE);
                    reportButton.setVisibility(View.INVISIBLE);
                    cancelOfferButton.setVisibility(View.INVISIBLE);
                    acceptOfferButton.setVisibility(View.INVISIBLE);
                    declineOfferButton.setVisibility(View.INVISIBLE);

                    // Archive appears only when all of these hold. The conversation says isBuyer,
                    // the listing is active, bumping, spotlighting or promoting, the account owns
                    // the listing, and the offer is accepted. Archive then takes the home button's
                    // place.
                    if (null != this.conversation && this.conversation.isBuyer() && null != listing &&
                            (listing.getStatus() == ChatListingStatus.ChatListingStatusActive.getValue() ||
                             listing.getStatus() == ChatListingStatus.ChatListingStatusBumping.getValue() ||
                             listing.getStatus() == ChatListingStatus.ChatListingStatusSpotlighting.getValue() ||
                             listing.getStatus() == ChatListingStatus.ChatListingStatusPromoting.getValue()) &&
                            AccountStore.getInstance().account.getId() == listing.getUserId() &&
                            null != this.listingOffer &&
                            this.listingOffer.status == ChatListingOfferStatus.ChatListingOfferStatusAccepted.getValue()) {
                        isVisible = true;
                    }

                    if(isVisible) {
                        homePageButton.setVisibility(View.INVISIBLE);
                        archiveButton.setVisibility(View.VISIBLE);

                    } else {
                        homePageButton.setVisibility(View.VISIBLE);
                        archiveButton.setVisibility(View.INVISIBLE);
                    }

                    if(canReview()) {
                        reportButton.setVisibility(View.INVISIBLE);
                        reviewButton.setVisibility(View.VISIBLE);

                    } else {
                        reportButton.setVisibility(View.VISIBLE);
                        reviewButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            if (this.chatUser.getId() == listing.getUserId()) {
                // buyer can make an offer on an active listing.
                homePageButton.setVisibility(View.VISIBLE);

                if(listing.getStatus() == ChatListingStatus.ChatListingStatusActive.getValue() ||
                    listing.getStatus() == ChatListingStatus.ChatListingStatusBumping.getValue() ||
                    listing.getStatus() == ChatListingStatus.ChatListingStatusSpotlighting.getValue() ||
                    listing.getStatus() == ChatListingStatus.ChatListingStatusPromoting.getValue()) {
                    reportButton.setVisibility(View.INVISIBLE);
                    makeOfferButton.setVisibility(View.VISIBLE);

                } else {
                    reportButton.setVisibility(View.VISIBLE);
                    makeOfferButton.setVisibility(View.INVISIBLE);
                }
                editOfferButton.setVisibility(View.INVISIBLE);
                cancelOfferButton.setVisibility(View.INVISIBLE);
                acceptOfferButton.setVisibility(View.INVISIBLE);
                declineOfferButton.setVisibility(View.INVISIBLE);
                archiveButton.setVisibility(View.INVISIBLE);
                reviewButton.setVisibility(View.INVISIBLE);

            } else {
                // owner without an offer.
                homePageButton.setVisibility(View.VISIBLE);
                makeOfferButton.setVisibility(View.INVISIBLE);
                editOfferButton.setVisibility(View.INVISIBLE);
                reportButton.setVisibility(View.INVISIBLE);
                cancelOfferButton.setVisibility(View.INVISIBLE);
                acceptOfferButton.setVisibility(View.INVISIBLE);
                declineOfferButton.setVisibility(View.INVISIBLE);
                archiveButton.setVisibility(View.INVISIBLE);

                if(canReview()) {
                    reportButton.setVisibility(View.INVISIBLE);
                    reviewButton.setVisibility(View.VISIBLE);

                } else {
                    reportButton.setVisibility(View.VISIBLE);
                    reviewButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // mark: - listing header.
    public final void updateListingHeader() {
        if (null != listing) {
            final String imageUrl = listing.getThumbnailUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_elralor_listing_thumbnail_placeholder)
                        .error(R.drawable.ic_elralor_listing_thumbnail_placeholder)
                        .tag(this)
                        .into(listingImageView, null);

            } else {
                listingImageView.setImageResource(R.drawable.ic_elralor_listing_thumbnail_placeholder);
            }

            if (listing.getStatus() == ChatListingStatus.ChatListingStatusPending.getValue() ||
                    listing.getStatus() == ChatListingStatus.ChatListingStatusReserved.getValue() ||
                    listing.getStatus() == ChatListingStatus.ChatListingStatusArchived.getValue()) {
                this.listingStatusText.setText(listing.getStatusText());
                this.listingStatusLayout.setVisibility(View.VISIBLE);

            } else {
                this.listingStatusText.setText(null);
                this.listingStatusLayout.setVisibility(View.INVISIBLE);
            }

            this.listingTitleText.setText(listing.getTitle());

            // The price is the currency symbol followed by PriceFormatter's text with nothing
            // between. A listing without a price shows an empty price field.
            if (listing.hasPrice()) {
                final String priceString = PriceFormatter.format(listing.getPrice());
                final String priceText = String.format(Locale.US, "%s%s", listing.getCurrencySymbol(), priceString);
                this.listingPriceText.setText(priceText);

            } else {
                this.listingPriceText.setText(null);
            }

            this.listingDateText.setText(DateFormatter.format(listing.getPostedAt()));
            this.listingHeaderView.setVisibility(View.VISIBLE);

        } else {
            this.listingHeaderView.setVisibility(View.GONE);
        }
    }

    // mark: - connection status.
    public final void updateConnectionStatus() {
        if (!ResourceUtils.isNetworkAvailable()) {
            this.statusHeaderText.setText(getString(R.string.message_error_no_internet));
            this.statusHeaderLayout.setVisibility(View.VISIBLE);

        } else if (ChatSession.getInstance().isConnecting()) {
            this.statusHeaderText.setText(getString(R.string.message_connecting));
            this.statusHeaderLayout.setVisibility(View.VISIBLE);

        } else {
            if (AuthManager.getInstance().loginState != ChatLoginErrorCode.ChatLoginErrorCodeSucceed) {
                if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeInactive) {
                    this.statusHeaderText.setText(getString(R.string.message_error_account_inactive));
                } else {
                    this.statusHeaderText.setText(getString(R.string.message_error_disconnected));
                }
                this.statusHeaderLayout.setVisibility(View.VISIBLE);

            } else { // login state is succeed
                if (ChatSession.getInstance().isDisconnected() || AuthManager.getInstance().loggedOutDuplicated) {
                    this.statusHeaderText.setText(getString(R.string.message_error_reconnect));
                    this.statusHeaderLayout.setVisibility(View.VISIBLE);

                } else {
                    this.statusHeaderText.setText(null);
                    this.statusHeaderLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passes back presses to the activity's back dispatcher, so any callbacks registered there
        // run.
        getOnBackPressedDispatcher().onBackPressed();
    }

    // mark: - chat view.
    @Override
    public boolean hasContentFor(ChatMessage message, byte type) {
        switch (type) {
            case 1:
                return message.imageContent != null;
            case 5:
                return message.listing != null;
            case 6:
                return message.user != null;
            case 7:
                return message.offer != null;
        }
        return false;
    }

    // mark: - message callbacks.
    @Override
    public boolean onSubmit(CharSequence input) {
        // add message to local store.
        final ChatModels.ChatMessage.Builder builder = ChatModels.ChatMessage.newBuilder();
        builder.setId(0);
        builder.setFromUserId(AccountStore.getInstance().account.getId());
        builder.setToUserId(this.chatUser.getId());
        builder.setListingId(this.listingId);
        builder.setType(ChatMessageType.ChatMessageTypeText.getValue());
        builder.setContent(input.toString());
        builder.setCreatedAt(DateFormatter.now());

        final ChatModels.ChatMessage chatMessage = builder.build();
        final int recordId = ChatDao.getInstance().insertMessage(chatMessage);
        if (recordId > 0) {
            resendMessage(chatMessage, recordId);
            return true;
        }
        return false;
    }

    @Override
    public void onAddAttachments() {
        // Opens image selection; the second argument is passed as true.
        ImageRequestHelper.requestImages(this, true);
    }

    // mark: - date header.
    @Override
    public String format(Date date) {
        return DateFormatter.format(date);
    }

    // mark: - activity result callbacks.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 0) {
            // Image URIs from Gallery
            if (data == null) {
                return;
            }

            // Each selected image is loaded scaled with 1280 as the limit. An IOException leaves
            // the bitmap null, and that image is skipped silently without stopping the rest.
            List<Uri> uriList = data.getParcelableArrayListExtra("extra_result_selection");
            for (Uri uri : uriList) {
                final Application application = AppHolder.getInstance().application;
                Bitmap localImage = null;
                try {
                    localImage = BitmapScaler.loadScaledBitmap(application, uri, 1280);
                } catch (IOException e) {
                }
                if (null != localImage) {
                    // The record is inserted with empty content because the file name is built
                    // from the record id. Example: record 42 becomes 42.jpg, and only after that
                    // file is written does the content column get the name. A reload before that
                    // skips the row.
                    final ChatModels.ChatMessage.Builder builder = ChatModels.ChatMessage.newBuilder();
                    builder.setId(0);
                    builder.setFromUserId(AccountStore.getInstance().account.getId());
                    builder.setToUserId(this.chatUser.getId());
                    builder.setListingId(this.listingId);
                    builder.setType(ChatMessageType.ChatMessageTypeImage.getValue());
                    builder.setContent("");
                    builder.setCreatedAt(DateFormatter.now());

                    final ChatModels.ChatMessage chatMessage = builder.build();
                    final int recordId = ChatDao.getInstance().insertMessage(chatMessage);
                    if (recordId > 0) {
                        // save local image data to file.
                        final File imageDir = ImageCache.getInstance().getImageDirectory();
                        if (null != imageDir) {
                            final byte[] jpegData = ImageUtils.toJpegBytes(localImage);
                            String fileName = String.format(Locale.US, "%d.jpg", recordId);

                            final File file = new File(imageDir, fileName);
                            // A leftover file with the same record id is deleted first, so the new
                            // JPEG is not mixed with old data.
                            if (file.exists()) {
                                try {
                                    file.getCanonicalFile().delete();
                                } catch (IOException e) {
                                }
                            }

                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(file);
                                outputStream.write(jpegData);
                                outputStream.close();

                                // update local filename in database.
                                final ContentValues values = new ContentValues();
                                values.put("content", fileName);
                                // The file name is written to the send table by record id, which
                                // lets onCreate find the image on disk after a restart.
                                ChatDao.getInstance().database.update("chat_send_message", values, "id = ?",
                                        new String[]{Integer.toString(recordId)});

                                // send message
                                sendImageMessage(chatMessage, recordId, jpegData);

                            } catch (Exception e) {
                                if (null != outputStream) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException closeError) {
                                    }
                                }
                                // delete message from local store.
                                ChatDao.getInstance().deleteMessage(recordId);
                            }

                        } else {
                            // delete message from local store.
                            ChatDao.getInstance().deleteMessage(recordId);
                        }
                    }
                }
            }

        } else if (requestCode == 1) {
            // The returned price text is shown for confirmation. Only the yes button sends a
            // request, and the no button just closes the dialog.
            if (data != null) {
                final String offerPrice = data.getStringExtra("co.ralmevan.assistant.offer_price");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.chat_confirm_offer);
                builder.setMessage(offerPrice);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A known offer id posts an update to that offer; otherwise a new offer is
                        // created for the listing. Both send listing_id and price_value. The price
                        // text goes through PriceFormatter.toNumberString and Double.parseDouble.
                        // Example: a parsed value of 1500 is sent as "1500.0" by Double.toString.
                        if (listingOfferId > 0) {
                            // change the existing offer.
                            final String price = PriceFormatter.toNumberString(offerPrice);
                            final ApiClient api = ApiClient.getInstance();
                            final int offerId = listingOfferId;
                            final int offerListingId = listingId;
                            final double priceValue = Double.parseDouble(price);
                            final ChatSendCallback callback = new ChatSendCallback(ChatActivity.this);
                            final FormBody body = new FormBody.Builder()
                                    .add("listing_id", Integer.toString(offerListingId))
                                    .add("price_value", Double.toString(priceValue))
                                    .build();
                            final Request request = new Request.Builder()
                                    .url("https://assistant.example"
                                            + String.format(Locale.US, "/api/v2/listing-offer/%d/", offerId))
                                    .method("POST", body)
                                    .build();
                            api.client.newCall(request).enqueue(new ModelCallback(api, callback));

                        } else {
                            // make a new offer.
                            final String price = PriceFormatter.toNumberString(offerPrice);
                            final ApiClient api = ApiClient.getInstance();
                            final int offerListingId = listingId;
                            final double priceValue = Double.parseDouble(price);
                            final ChatLoadCallback2 callback = new ChatLoadCallback2(ChatActivity.this);
                            final FormBody body = new FormBody.Builder()
                                    .add("listing_id", Integer.toString(offerListingId))
                                    .add("price_value", Double.toString(priceValue))
                                    .build();
                            final Request request = new Request.Builder()
                                    .url("https://assistant.example/api/v2/listing-offers/")
                                    .method("POST", body)
                                    .build();
                            api.client.newCall(request).enqueue(new ModelCallback(api, callback));
                        }
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.show();
            }

        } else if (requestCode == 2) {
            // A review returned from the review screen replaces the conversation's review, and the
            // buttons are then refreshed.
            if (data == null) {
                return;
            }

            ChatReview review = null;
            String json = data.getStringExtra("co.ralmevan.assistant.review");
            if (null != json) {
                review = (ChatReview) d_2.a(json, ChatReview.class);
            }

            if (null == review) {
                return;
            }

            if (null != conversation) {
                // The alert appears only for a first review. It says whether the review is already
                // published or will be published later; editing an existing review shows no alert.
                if (null == conversation.getReview()) {
                    if (review.isPublished()) {
                        showAlert(getString(R.string.chat_alert_review_published));
                    } else {
                        showAlert(getString(R.string.chat_alert_review_will_publish_latter));
                    }
                }
                conversation.setReview(review);
                updateButtons();
            }
        }
    }

}
