/*
 * Model factory that sends classes found in a KeyRegistry to a keyed adapter and all other classes
 * to a wrapped factory. For registered classes, the one-argument create is reported as
 * unsupported, and only the version that takes extras works for them.
 */
package unnamed;

public final class KeyedViewModelFactory implements ViewModelFactory {
    public static final ExtrasKey EXTRAS_KEY;
    static {
        EXTRAS_KEY = new ExtrasKey(26);
    }

    public final KeyRegistry store;
    public final ViewModelFactory factory;
    public final FactoryAdapter keyedFactory;

    public KeyedViewModelFactory(KeyRegistry store, ViewModelFactory factory, FactoryProvider defaultFactoryProvider) {
        this.store = store;
        this.factory = factory;
        this.keyedFactory = new FactoryAdapter(1, defaultFactoryProvider);
    }

    @Override
    public final ScopedModel create(Class modelClass) {
        if (!this.store.containsKey(modelClass)) {
            return this.factory.create(modelClass);
        }
        String errorMessage = "`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.";
        Failures.unsupported(errorMessage);
        return null;
    }

    @Override
    public final ScopedModel create(Class modelClass, ExtrasBundle extras) {
        return this.store.containsKey(modelClass) ?
                this.keyedFactory.create(modelClass, extras) :
                this.factory.create(modelClass, extras);
    }
}
