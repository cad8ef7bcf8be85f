/*
 * Declares a checksum with single-byte and array-slice updates, a value read and a reset.
 */
package dalrelia;

public interface CheckSum {
    void update(int b);
    void update(byte[] b, int off, int len);
    long getValue();
    void reset();
}
