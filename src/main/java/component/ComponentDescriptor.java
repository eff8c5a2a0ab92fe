/*
 * Describes a component through its parent descriptor, entity class and EventBus subscriber
 * methods.
 */
package component;

import org.greenrobot.eventbus.SubscriberMethod;

public interface ComponentDescriptor {
    ComponentDescriptor getParent();

    Class<?> getEntityClass();

    SubscriberMethod[] getAdapters();
}
