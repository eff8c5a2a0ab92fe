/*
 * On every get, builds a new BackendCatalog from the context and environment values read from the
 * two fields at that moment.
 */
package transport.backend;

import android.content.Context;

/**
 * Supplies a new {@link BackendCatalog} built from the injected context and environment.
 */
public final class ResourceFactory implements yb.a_2 {

  public final yb.a_2<Context> contextProvider;

  public final yb.a_2<BackendEnvironment> environmentProvider;

  public ResourceFactory(
      yb.a_2<Context> contextProvider, yb.a_2<BackendEnvironment> environmentProvider) {
    this.contextProvider = contextProvider;
    this.environmentProvider = environmentProvider;
  }

  @Override
  public Object get() {
    Context context = contextProvider.get();
    // The value is held as Object and then cast, so a value that is not a BackendEnvironment
    // throws ClassCastException here.
    Object environment = environmentProvider.get();
    return new BackendCatalog(context, (BackendEnvironment) environment);
  }
}
