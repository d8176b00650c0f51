/*
 * Holds an access token, a refresh token and an expiry time as one serializable value. The
 * constructor takes a bitmask of the fields that were read and fails unless all three are present.
 * Equality, hash code and text form all use the same three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class AccessToken {

    public static final AccessTokenCompanion Companion = new AccessTokenCompanion();

    public final String accessToken;
    public final String refreshToken;
    public final long expireTime;

    /**
     * Bits 0 to 2 of seenFields mark the three fields; 7 (binary 111) means all were read. With
     * seenFields 5 (binary 101), 5 & 7 = 5, so the missing-field exception is thrown against the
     * serializer's descriptor.
     */
    public AccessToken(int seenFields, long expireTime, String accessToken, String refreshToken) {
        if (7 != (seenFields & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 7, AccessTokenSerializer.INSTANCE.getDescriptor());
            throw null;
        } else {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expireTime = expireTime;
        }
    }

    /**
     * Two tokens are equal only when both token strings and the expiry time all match.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AccessToken)) {
            return false;
        } else {
            AccessToken token = (AccessToken) other;
            if (!Intrinsics.areEqual(this.accessToken, token.accessToken)) {
                return false;
            } else if (!Intrinsics.areEqual(this.refreshToken, token.refreshToken)) {
                return false;
            } else if (this.expireTime != token.expireTime) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Combines the accessToken hash times 31 with the refreshToken hash, then adds the hash of
     * expireTime; tokens equal under equals therefore hash alike.
     */
    @Override
    public final int hashCode() {
        int hash = ObjectHelpers.hashWithString(accessToken.hashCode() * 31, 31, refreshToken);
        return Long.hashCode(expireTime) + hash;
    }

    /**
     * Produces text in the form AccessToken(accessToken=…, refreshToken=…, expireTime=…).
     */
    @Override
    public final String toString() {
        StringBuilder builder = ObjectHelpers.beginToString("AccessToken(accessToken=", accessToken, ", refreshToken=", refreshToken, ", expireTime=");
        return ObjectHelpers.endToString(expireTime, ")", builder);
    }
}
