package gov.nih.dgarrett.jecand.data;

/**
 * The cache does not support the data selector requested.
 */
public class InvalidDataTapDataSelector extends RuntimeException {
    /**
     * Unchecked, so throwing methods need not declare it; message optional.
     */
    public InvalidDataTapDataSelector() {
    }

    public InvalidDataTapDataSelector(String message) {
        super(message);
    }
}
