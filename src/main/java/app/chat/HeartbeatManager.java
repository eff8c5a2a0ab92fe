/*
 * Keeps the chat connection alive with a periodic heartbeat and triggers reconnects. When a
 * connection opens, connectedReceiver restarts a Timer whose HeartbeatTask runs at once and then
 * every 30 000 ms, sending a HeartbeatRequest. Each heartbeat reply event refreshes
 * lastHeartbeatTime, and the task reconnects once that time grows too old. Connection failure,
 * closing and login failure stop the timer. A close that carries a reason, or a network change
 * that finds the session disconnected, leads to a reconnect.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

import app.util.ResourceUtils;

import v4.HeartbeatEvents;

import w4.HeartbeatRequest;

import app.util.DateFormatter;

import u4.ChatSession;

public class HeartbeatManager {

    public Timer timer;
    /**
     * Time of the last heartbeat reply or connection, as returned by DateFormatter.now();
     * HeartbeatTask measures staleness against it.
     */
    public int lastHeartbeatTime;

    public static HeartbeatManager instance;
    public static final Object lock = new Object();

    public HeartbeatManager() {
        this.timer = new Timer();
    }

    public BroadcastReceiver connectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastHeartbeatTime = DateFormatter.now();
            // A cancelled Timer cannot accept new tasks, so a fresh one is created before
            // scheduling; cancelling first stops any task left from the previous connection.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new HeartbeatTask(), 0, 30 * 1000);
        }
    };
    public BroadcastReceiver connectFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timer.cancel();
            timer.purge();
        }
    };
    public BroadcastReceiver connectClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timer.cancel();
            timer.purge();

            String reason = intent.getStringExtra("reason");
            // A close without a reason only stops the timer. With a reason, a reconnect is tried
            // one second later on the main thread, if the session is still not connected by then.
            if (reason == null) return;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    if (!ChatSession.getInstance().isConnected()) {
                        ChatSession.getInstance().reconnect(false);
                    }
                }
            }, 1000);
        }
    };
    public BroadcastReceiver loginFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timer.cancel();
            timer.purge();
        }
    };
    public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reconnects only when the device has a network and the session reports online and
            // ready but not connected.
            if (ResourceUtils.isConnected() && ChatSession.getInstance().isOnline() &&
                    ChatSession.getInstance().isReady()) {
                if (!ChatSession.getInstance().isConnected()) {
                    ChatSession.getInstance().reconnect(false);
                }
            }
        }
    };

    /**
     * Stops the given manager's heartbeats; the timer stays cancelled until the next
     * connectedReceiver call replaces it.
     */
    public static void stopTimer(HeartbeatManager manager) {
        manager.timer.cancel();
        manager.timer.purge();
    }

    public class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            int now = DateFormatter.now();
            // no heartbeat answer for three intervals: reconnect
            if (now - lastHeartbeatTime > 3 * 30) {
                timer.cancel();
                timer.purge();
                ChatSession.getInstance().reconnect(false);
            } else {
                HeartbeatRequest request = new HeartbeatRequest();
                ChatSession.getInstance().send(request);
            }
        }
    }

    /**
     * Fires for each heartbeat reply and so pushes back the staleness check in HeartbeatTask.
     */
    @Subscribe public void onHeartBeatMessageEvent(HeartbeatEvents.HeartbeatEvent e) {
        lastHeartbeatTime = DateFormatter.now();
    }
}
