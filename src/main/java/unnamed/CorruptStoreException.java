package unnamed;

/**
 * Thrown when a record store's header names another record class.
 */
public class CorruptStoreException extends RuntimeException {
}
