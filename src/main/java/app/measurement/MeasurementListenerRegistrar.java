/*
 * Registers a measurement event listener with a MeasurementClient, keeping each listener paired
 * with its wrapper in the client's shared listener list. Registration first tries the client's
 * measurement service directly on the calling thread. If no service is present, or that call
 * throws, it hands a RegisterListenerTask to the client's executor instead.
 */
package app.measurement;

import android.os.BadParcelableException;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import measurementapi.MeasurementEventListener;

import measurementimpl.EventListenerWrapper;
import measurementimpl.MeasurementClient;
import measurementimpl.RegisterListenerTask;

public class MeasurementListenerRegistrar {
    public final MeasurementClient service;

    public MeasurementListenerRegistrar(MeasurementClient service) {
        this.service = service;
    }

    public interface OnEventListener extends MeasurementEventListener {
    }


    public void addEventListener(OnEventListener listener) {
        MeasurementClient client = service;
        EventListenerWrapper wrapper;
        // The duplicate check and the add happen under one lock on the shared list, so two threads
        // adding the same listener cannot both pass the check.
        synchronized (client.eventListeners) {
            for (int i = 0; i < client.eventListeners.size(); i++) {
                // Entries are Pairs of (listener, wrapper) and matching uses equals on the
                // listener, so re-adding an equal listener only logs a warning and changes
                // nothing.
                if (listener.equals(((Pair) client.eventListeners.get(i)).first)) {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            wrapper = new EventListenerWrapper(listener);
            // The wrapper, not the listener itself, is what gets registered with the service, so
            // it is kept alongside the listener it belongs to.
            client.eventListeners.add(new Pair(listener, wrapper));
        }
        // When no service is bound, or the direct call throws one of the caught exceptions,
        // control falls through to the executor path below.
        if (client.measurementService != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                client.measurementService.registerOnMeasurementEventListener(wrapper);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        // Fall back to registering on the client's executor
        RegisterListenerTask task = new RegisterListenerTask(client, wrapper, 2);
        client.executor.execute(task);
    }
}
