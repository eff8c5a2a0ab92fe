/*
 * Shows the user's chat conversations in a list, under a header row that reports network,
 * connection and login problems and offers a retry button. onViewCreated builds the header and the
 * RecyclerView, fills chatItems through reloadChats, and then registers eleven broadcast receivers
 * with ReceiverRegistry; onDestroyView unregisters the same eleven. Each receiver posts its work
 * to the UI thread and does one of three things: rebuilds the list, refreshes the header, or
 * re-binds the existing rows. chatItems is the state shared by reloadChats and MessageAdapter, and
 * each reload replaces it with a new list. Deleting a chat, whether from a row's long-press dialog
 * or from the clear-all menu, goes through the static deleteChat.
 */
package app.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountStore;
import account.LoginManager;
import app.broadcast.ReceiverRegistry;
import app.chat.data.ChatConversationCache;
import app.chat.data.ChatListingCache;
import app.chat.data.ChatUserCache;
import app.chat.AuthManager;
import app.chat.MessageDispatcher;
import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.ralmevan.geclassifiedkit.ui.CommunityNotificationActivity;
import com.ralmevan.geclassifiedkit.ui.NotificationActivity;
import co.ralmevan.auassistant.R;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.chat.db.ChatDao;
import app.chat.ui.MessageViewHolder;
import x4.ChatLoginErrorCode;
import t4.Chat;
import t4.ChatListing;
import t4.ChatUser;
import packet.DeleteChatPacket;
import proto.ChatActionProto;
import proto.ChatRequestProto;
import app.data.ListingRepository;
import u4.ChatSession;
import app.chat2.ChatStore;
import app.util.ResourceUtils;
import app.decoration.RecyclerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageFragment extends ErrorDialogFragment {

    /**
     * Status banner; updateHeader sets it to GONE only when the network is up, the session is
     * neither connecting nor disconnected, login succeeded and no duplicate logout is flagged.
     */
    public View headerLayout;
    public TextView headerText;
    /**
     * Assigned in onViewCreated. reloadChats and two of the receivers dereference its adapter, so
     * they depend on the view and adapter already existing.
     */
    public RecyclerView recyclerView;

    /**
     * Sorted copy of the listing cache that the adapter indexes by position; stays null until the
     * first reloadChats call in onViewCreated.
     */
    public List<Chat> chatItems;
    /**
     * Each receiver below posts its work with runOnUiThread, because it touches views, and drops
     * the work when getActivity() is null. This one rebuilds and re-sorts the whole list when the
     * chat cache changes.
     */
    public BroadcastReceiver chatCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadChats();
                    }
                });
            }
        }
    };
    /**
     * A successful login can change both the chat list and the banner, so both are refreshed.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadChats();
                        updateHeader();
                    }
                });
            }
        }
    };
    /**
     * A failed login changes only the banner; the list is left as it is.
     */
    public BroadcastReceiver loginFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                    }
                });
            }
        }
    };
    /**
     * Besides refreshing the banner, this one raises an error dialog about the duplicated
     * connection.
     */
    public BroadcastReceiver duplicateLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                        showErrorDialog(getString(R.string.message_error_duplicated_connection));
                    }
                });
            }
        }
    };
    /**
     * Only re-binds the current rows, so they pick up user data. No re-sort is needed, because the
     * order depends only on chat timestamp and id.
     */
    public BroadcastReceiver userCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };
    /**
     * Same as the user-cache receiver: it re-binds rows for new listing data and keeps the current
     * order.
     */
    public BroadcastReceiver listingCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    };
    /**
     * Network-state, connecting, connected and closed events all only re-run updateHeader, which
     * reads the live state itself.
     */
    public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                    }
                });
            }
        }
    };
    public BroadcastReceiver connectingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                    }
                });
            }
        }
    };

    public BroadcastReceiver connectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                    }
                });
            }
        }
    };

    public BroadcastReceiver connectFailedReceiver = new BroadcastReceiver() {
        // intent is final so that the Runnable can read its extras later on the UI thread.
        @Override
        public void onReceive(Context context, final Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                        // A dialog appears only when the broadcast sets showErrorMessage to true
                        // and also carries a non-null error string; otherwise only the banner
                        // changes.
                        if (intent.getBooleanExtra("showErrorMessage", false)) {
                            String error = intent.getStringExtra("error");
                            if (error != null) {
                                showErrorDialog(error);
                            }
                        }
                    }
                });
            }
        }
    };

    public BroadcastReceiver connectClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                    }
                });
            }
        }
    };

    /**
     * Replaces chatItems with a fresh copy of ChatListingCache.listings, sorts it newest first and
     * redraws the list. The adapter must already be set, because the method ends by notifying it.
     */
    public final void reloadChats() {
        chatItems = new ArrayList<Chat>();
        ChatListingCache chatListingCache = ChatListingCache.getInstance();
        ArrayList<Chat> listings = new ArrayList<Chat>();
        listings.addAll(chatListingCache.listings);
        chatItems.addAll(listings);
        // Sorts descending by timestamp, with ties broken by descending id. For example,
        // timestamps 80 and 50 put 80 first; two chats both at 50 with ids 7 and 3 put id 7 first.
        // Explicit comparisons are used rather than subtraction, which cannot overflow.
        Collections.sort(chatItems, new Comparator<Chat>() {
            @Override
            public int compare(Chat chat, Chat other) {
                int chat1 = chat.timestamp;
                int chat2 = other.timestamp;

                if (chat1 < chat2) {
                    return 1;
                } else if (chat1 > chat2) {
                    return -1;
                } else {
                    int id = chat.id;
                    int id2 = other.id;
                    if (id < id2) {
                        return 1;
                    } else if (id > id2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // The notification has to follow the assignment and the sort, since the adapter reads
        // chatItems directly.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Checks state in a fixed priority order, and the first match wins: no network, then
     * connecting, then a login that has not succeeded, then a live session, and finally a
     * disconnected session. Example: the network is up, the session is not connecting, login
     * succeeded and the session is disconnected, so the reconnect message is shown.
     */
    public final void updateHeader() {
        if (!ResourceUtils.isNetworkAvailable()) {
            headerText.setText(getString(R.string.message_error_no_internet));
            headerLayout.setVisibility(View.VISIBLE);
        } else if (ChatSession.getInstance().isConnecting()) {
            headerText.setText(getString(R.string.message_connecting));
            headerLayout.setVisibility(View.VISIBLE);
        } else if (AuthManager.getInstance().loginState != ChatLoginErrorCode.ChatLoginErrorCodeSucceed) {
            // Among failed login states, only the inactive account gets its own text; every other
            // non-success state reads as disconnected.
            if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeInactive) {
                headerText.setText(getString(R.string.message_error_account_inactive));
            } else {
                headerText.setText(getString(R.string.message_error_disconnected));
            }
            headerLayout.setVisibility(View.VISIBLE);
        } else if (!ChatSession.getInstance().isDisconnected()) {
            if (AuthManager.getInstance().loggedOutDuplicated) {
                headerText.setText(getString(R.string.message_error_reconnect));
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                // GONE, unlike INVISIBLE, also frees the banner's layout space.
                headerText.setText(null);
                headerLayout.setVisibility(View.GONE);
            }
        } else {
            headerText.setText(getString(R.string.message_error_reconnect));
            headerLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The clear-all menu is inflated only for a logged-in user whose account is valid;
        // otherwise the fragment adds no menu items.
        if (AccountStore.getInstance().isLoggedIn() && AccountStore.getInstance().account.isValid()) {
            inflater.inflate(R.menu.fragment_message, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is an AppCompatActivity. The display options are changed only
        // when that activity has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(8);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.title_message);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverRegistry.getInstance().unregisterReceiver(chatCacheReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(loginReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(loginFailedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(duplicateLogoutReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(userCacheReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(listingCacheReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(networkStateReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(connectingReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(connectedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(connectFailedReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(connectClosedReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_clear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(null);
            builder.setMessage(R.string.message_confirm_clear_chats).setPositiveButton(R.string.delete, new ClearAllClickListener(this))
                    .setNegativeButton(R.string.cancel, new CancelClickListener(this));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        headerLayout = view.findViewById(R.id.message_header_layout);
        headerText = (TextView) (view.findViewById(R.id.message_header_text_view));
        Button button = (Button) view.findViewById(R.id.message_header_button);
        // The retry button does nothing without network. If login has not succeeded, a Failed
        // state retries through LoginManager and a SystemError state logs in again with the stored
        // access token; other states, such as inactive, do nothing. If login has succeeded, the
        // session reconnects when it is disconnected or a duplicate logout is flagged, but never
        // while a connection attempt is already in progress; otherwise only the banner is
        // refreshed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ResourceUtils.isNetworkAvailable()) {
                    if (AuthManager.getInstance().loginState != ChatLoginErrorCode.ChatLoginErrorCodeSucceed) {
                        if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeFailed) {
                            LoginManager.getInstance().retryLogin();
                        } else if (AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeSystemError) {
                            AuthManager.getInstance().login(AccountStore.getInstance().accessToken);
                        }
                    } else {
                        if (!ChatSession.getInstance().isDisconnected()) {
                            if (AuthManager.getInstance().loggedOutDuplicated) {
                                if (!ChatSession.getInstance().isConnecting()) {
                                    ChatSession.getInstance().connect(true);
                                }
                            } else {
                                updateHeader();
                            }
                        } else {
                            if (!ChatSession.getInstance().isConnecting()) {
                                ChatSession.getInstance().connect(true);
                            }
                        }
                    }
                }
            }
        });

        updateHeader();

        recyclerView = (RecyclerView) view.findViewById(R.id.message_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerStyler.apply(getContext(), recyclerView);
        // The adapter reads resources and context, so it is attached only while the fragment is
        // added to an activity.
        if (isAdded()) {
            recyclerView.setAdapter(new MessageAdapter());
        }

        reloadChats();

        ReceiverRegistry registry = ReceiverRegistry.getInstance();
        registry.registerReceiver(chatCacheReceiver, new IntentFilter("kChatCacheChangedNotification"));
        registry.registerReceiver(loginReceiver, new IntentFilter("kChatAuthenticateCenterDidLoginNotification"));
        registry.registerReceiver(loginFailedReceiver, new IntentFilter("kChatAuthenticateCenterDidLoginFailedNotification"));
        registry.registerReceiver(duplicateLogoutReceiver, new IntentFilter("kChatAuthenticateCenterDidLogoutDuplicatedNotification"));
        registry.registerReceiver(userCacheReceiver, new IntentFilter("kChatUserCacheChangedNotification"));
        registry.registerReceiver(listingCacheReceiver, new IntentFilter("kChatListingCacheChangedNotification"));
        registry.registerReceiver(networkStateReceiver, new IntentFilter("kNetworkingStateDidChangeNotification"));
        registry.registerReceiver(connectingReceiver, new IntentFilter("kChatClientConnectingNotification"));
        registry.registerReceiver(connectedReceiver, new IntentFilter("kChatClientConnectedNotification"));
        registry.registerReceiver(connectFailedReceiver, new IntentFilter("kChatClientConnectFailedNotification"));
        registry.registerReceiver(connectClosedReceiver, new IntentFilter("kChatClientConnectClosedNotification"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Server chats are removed locally and then reported to the server with the last message id
     * known for that user and listing; the two notification threads are only removed locally.
     */
    public static void deleteChat(MessageFragment fragment, Chat item) {
        // 1000 and 1001 are the local notification threads, which have no server-side chat
        if (item.userId == 1000 || item.userId == 1001) {
            ChatStore.getInstance().deleteChat(item);
        } else {
            // Read before the local delete, so the lookup runs against the chat's messages as they
            // stood before deleteChat.
            int latestMessageId = ChatDao.getInstance().findLatestMessageId(item.userId, item.listingId);
            ChatStore.getInstance().deleteChat(item);
            MessageDispatcher.getInstance();
            DeleteChatPacket packet = new DeleteChatPacket();
            ChatActionProto.DeleteChat.Builder deleteBuilder = ChatActionProto.DeleteChat.newBuilder();
            deleteBuilder.setUserId(item.userId);
            deleteBuilder.setListingId(item.listingId);
            deleteBuilder.setLastMessageId(latestMessageId);
            // The packet owns its request builder; the delete-chat payload is set into it in
            // place.
            ChatRequestProto.Request.Builder requestBuilder = packet.request;
            ChatActionProto.DeleteChat deleteChat = deleteBuilder.build();
            requestBuilder.setDeleteChat(deleteChat);
            // When not logged in, only the local delete takes effect and no packet is sent.
            if (AuthManager.getInstance().loggedIn) {
                ChatSession.getInstance().send(packet);
            }
        }
    }

    /**
     * Binds chatItems rows of three kinds, chosen by userId: 1000 and 1001 open notification
     * screens, and any other id opens a chat with that user about that listing.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new MessageViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            final Chat chat = chatItems.get(position);
            String title;
            // Notification threads bind with no user and no listing, and take a fixed string title
            // for the delete dialog.
            if (chat.userId == 1000) {
                title = getString(R.string.title_activity_notification);
                messageViewHolder.bind(chat, null, null);
                messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NotificationActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (chat.userId == 1001) {
                title = getString(R.string.title_activity_community_notification);
                messageViewHolder.bind(chat, null, null);
                messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CommunityNotificationActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // An uncached user gets a placeholder named by its numeric id (userId 42 shows as
                // "42"), marked inactive and unblocked, while a fetch for that user id is
                // requested.
                ChatUser user = ChatUserCache.getInstance().getUser(chat.userId);
                if (user == null) {
                    user = new ChatUser();
                    user.setUserId(chat.userId);
                    user.setName(Integer.toString(chat.userId));
                    user.setActive(false);
                    user.setLastSeen(new Date());
                    user.setBlocked(false);
                    ListingRepository.getInstance().fetchListingSummary(user.getUserId());
                }
                final ChatListing listing = ChatConversationCache.getInstance().getConversation(chat.listingId);
                // A missing listing is fetched only for listingId values above 0; ids of 0 or
                // below bind a null listing and request no fetch.
                if (listing == null && chat.listingId > 0) {
                    ListingRepository.getInstance().fetchListing(chat.listingId);
                }
                messageViewHolder.bind(chat, user, listing);
                // user may be reassigned above, so this effectively final copy is what the click
                // listener captures.
                final ChatUser userCopy = user;
                messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = ChatActivity.createIntent(getActivity(), userCopy, chat.listingId, chat.offerId, listing);
                        startActivity(intent);
                    }
                });
                // The title is the real or placeholder user name; the long-press dialog uses it.
                title = user.getName();
            }
            // Every row kind, notification threads included, can be deleted by a long press.
            messageViewHolder.itemView.setOnLongClickListener(new DeleteChatLongClickListener(title, chat));
        }

        @Override
        public int getItemCount() {
            // Counts whatever list chatItems holds at the moment; reloadChats replaces that list
            // before it notifies the adapter.
            return MessageFragment.this.chatItems.size();
        }

        /**
         * Captures the row's title and chat at bind time, so the dialog acts on the chat that was
         * bound, even after later reloads.
         */
        public class DeleteChatLongClickListener implements View.OnLongClickListener {

            public final String title;
            public final Chat chat;

            /**
             * As an inner class it reads the enclosing listener's chat and passes it to the shared
             * static delete.
             */
            public class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteChat(MessageFragment.this, chat);
                }
            }

            public DeleteChatLongClickListener(String title, Chat chat) {
                this.title = title;
                this.chat = chat;
            }

            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(title);
                builder.setMessage(R.string.message_confirm_delete_chat).setPositiveButton(R.string.delete, new ConfirmDeleteClickListener())
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return true;
            }
        }
    }
}
