package app.provider2;

/** The engine a {@link DataSource2} works through; EngineFactory takes it from its provider. */
public interface Engine {
}
