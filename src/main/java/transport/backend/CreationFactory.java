/*
 * Builds a new BackendEnvironment on every get call from a context and two a6.a_2 values; each
 * value is fetched anew from the matching field's get at that moment, and nothing is cached
 * between calls.
 */
package transport.backend;

import android.content.Context;

/**
 * Supplies a new {@link BackendEnvironment} built from the injected values.
 */
public final class CreationFactory implements yb.a_2 {

  public final yb.a_2<Context> contextProvider;

  public final yb.a_2<a6.a_2> firstValueProvider;

  public final yb.a_2<a6.a_2> secondValueProvider;

  public CreationFactory(
      yb.a_2<Context> contextProvider,
      yb.a_2<a6.a_2> firstValueProvider,
      yb.a_2<a6.a_2> secondValueProvider) {
    this.contextProvider = contextProvider;
    this.firstValueProvider = firstValueProvider;
    this.secondValueProvider = secondValueProvider;
  }

  @Override
  public Object get() {
    // Fetched in the order context, first, second, the same order as the constructor's arguments.
    Context context = contextProvider.get();
    a6.a_2 firstValue = firstValueProvider.get();
    a6.a_2 secondValue = secondValueProvider.get();
    return new BackendEnvironment(context, firstValue, secondValue);
  }
}
