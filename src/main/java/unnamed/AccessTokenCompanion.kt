package unnamed

import kotlinx.serialization.KSerializer

// AccessToken's companion: hands out the generated serializer.
class AccessTokenCompanion {
    fun serializer(): KSerializer<AccessToken> = AccessTokenSerializer.INSTANCE
}
