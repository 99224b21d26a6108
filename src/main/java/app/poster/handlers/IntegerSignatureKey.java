/*
 * Glide cache key made from one int: equal ints give equal keys, equal hashes and identical disk
 * cache digest input.
 */
package app.poster.handlers;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Signature key wrapping an int value.
 */
public final class IntegerSignatureKey implements Key {

    public final int key;

    public IntegerSignatureKey(int key) {
        this.key = key;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The int fills the first 4 bytes, big-endian, of a 32-byte buffer, and the other 28 stay
        // zero.
        messageDigest.update(ByteBuffer.allocate(32).putInt(this.key).array());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntegerSignatureKey)) {
            return false;
        }
        return this.key == ((IntegerSignatureKey) other).key;
    }

    @Override
    public int hashCode() {
        return this.key;
    }
}
