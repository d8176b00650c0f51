package unnamed

// AccessToken's companion: hands out the generated serializer.
class AccessTokenCompanion {
    fun serializer(): ValueSerializer = AccessTokenSerializer.INSTANCE
}
