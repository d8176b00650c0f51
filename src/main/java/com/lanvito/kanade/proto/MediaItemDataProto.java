package com.lanvito.kanade.proto;

import com.google.protobuf.GeneratedMessageLite;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.ArtistOrBuilder;
import unnamed.ByteSequence;
import unnamed.CodedInput;
import unnamed.DefaultInstanceParser;
import unnamed.ExtensionLookup;
import unnamed.InvalidProtoException;
import unnamed.MediaItemDataProtoBuilder;
import unnamed.MediaItemDataProtoOrBuilder;
import unnamed.MessageBuilder;
import unnamed.MessageLiteBase;
import unnamed.MessageMethod;
import unnamed.MessageParser;
import unnamed.ProtoList;
import unnamed.ProtoListBase;

public final class MediaItemDataProto extends GeneratedMessageLite implements MediaItemDataProtoOrBuilder {
   public static final int ALBUM_FIELD_NUMBER = 3;
   public static final int ALG_FIELD_NUMBER = 11;
   public static final int ARTISTS_FIELD_NUMBER = 2;
   public static final int COVERIMGURL_FIELD_NUMBER = 6;
   private static final MediaItemDataProto DEFAULT_INSTANCE;
   public static final int DURATION_FIELD_NUMBER = 4;
   public static final int ID_FIELD_NUMBER = 1;
   public static final int LIKED_FIELD_NUMBER = 7;
   private static volatile MessageParser PARSER = null;
   public static final int PAYPLAYFLAG_FIELD_NUMBER = 9;
   public static final int SONGFEE_FIELD_NUMBER = 10;
   public static final int TITLE_FIELD_NUMBER = 5;
   public static final int VIPPLAYFLAG_FIELD_NUMBER = 8;
   private Album album_;
   private String alg_;
   private ProtoList artists_;
   private int bitField0_;
   private String coverImgUrl_;
   private long duration_;
   private String id_;
   private boolean liked_;
   private boolean payPlayFlag_;
   private int songFee_;
   private String title_;
   private boolean vipPlayFlag_;

   static {
      MediaItemDataProto instance = new MediaItemDataProto();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(MediaItemDataProto.class, instance);
   }

   private MediaItemDataProto() {
      this.artists_ = emptyProtobufList();
      this.title_ = "";
      this.coverImgUrl_ = "";
      this.alg_ = "";
      this.id_ = "";
   }

    private void addAllArtists(Iterable<? extends Artist> values) {
        this.ensureArtistsIsMutable();
        MessageLiteBase.addAll(values, this.artists_);
    }

    private void addArtists(Artist value) {
        value.getClass();
        this.ensureArtistsIsMutable();
        this.artists_.add(value);
    }

    private void clearAlbum() {
        this.album_ = null;
        this.bitField0_ &= -2;
    }

    private void clearAlg() {
        this.alg_ = getDefaultInstance().getAlg();
    }

    private void clearArtists() {
        this.artists_ = emptyProtobufList();
    }

    private void clearCoverImgUrl() {
        this.coverImgUrl_ = getDefaultInstance().getCoverImgUrl();
    }

    private void clearDuration() {
        this.duration_ = 0L;
    }

    private void clearId() {
        this.id_ = getDefaultInstance().getId();
    }

    private void clearLiked() {
        this.liked_ = false;
    }

    private void clearPayPlayFlag() {
        this.payPlayFlag_ = false;
    }

    private void clearSongFee() {
        this.songFee_ = 0;
    }

    private void clearTitle() {
        this.title_ = getDefaultInstance().getTitle();
    }

    private void clearVipPlayFlag() {
        this.vipPlayFlag_ = false;
    }

    private void ensureArtistsIsMutable() {
        ProtoList current = this.artists_;
        if (!((ProtoListBase)current).isMutable) {
            this.artists_ = GeneratedMessageLite.mutableCopy(current);
        }
    }

    public static void appendArtists(MediaItemDataProto proto, Iterable artists) {
        proto.addAllArtists(artists);
    }

    public static MediaItemDataProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void assignAlbum(MediaItemDataProto proto, Album album) {
        proto.setAlbum(album);
    }

    public static void assignAlg(MediaItemDataProto proto, String alg) {
        proto.setAlg(alg);
    }

    public static void assignCoverImgUrl(MediaItemDataProto proto, String coverImgUrl) {
        proto.setCoverImgUrl(coverImgUrl);
    }

    public static void assignDuration(MediaItemDataProto proto, long duration) {
        proto.setDuration(duration);
    }

    public static void assignId(MediaItemDataProto proto, String id) {
        proto.setId(id);
    }

    public static void assignLiked(MediaItemDataProto proto, boolean liked) {
        proto.setLiked(liked);
    }

    public static void assignPayPlayFlag(MediaItemDataProto proto, boolean payPlayFlag) {
        proto.setPayPlayFlag(payPlayFlag);
    }

    public static void assignSongFee(int songFee, MediaItemDataProto proto) {
        proto.setSongFee(songFee);
    }

    public static void assignTitle(MediaItemDataProto proto, String title) {
        proto.setTitle(title);
    }

    public static void assignVipPlayFlag(MediaItemDataProto proto, boolean vipPlayFlag) {
        proto.setVipPlayFlag(vipPlayFlag);
    }

    private void mergeAlbum(Album value) {
        value.getClass();
        Album current = this.album_;
        if (current != null && current != Album.getDefaultInstance()) {
            MessageBuilder builder = Album.newBuilder(this.album_);
            builder.mergeFrom(value);
            this.album_ = (Album)builder.buildPartial();
        } else {
            this.album_ = value;
        }

        this.bitField0_ |= 1;
    }

    public static MediaItemDataProtoBuilder newBuilder() {
        return (MediaItemDataProtoBuilder)DEFAULT_INSTANCE.createBuilder();
    }

    public static MediaItemDataProto parseDelimitedFrom(InputStream input) throws InvalidProtoException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaItemDataProto parseFrom(ByteBuffer data) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MessageParser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeArtists(int index) {
        this.ensureArtistsIsMutable();
        this.artists_.remove(index);
    }

    private void setAlbum(Album value) {
        value.getClass();
        this.album_ = value;
        this.bitField0_ |= 1;
    }

    private void setAlg(String value) {
        value.getClass();
        this.alg_ = value;
    }

    private void setAlgBytes(ByteSequence value) {
        MessageLiteBase.checkByteStringIsUtf8(value);
        this.alg_ = value.toStringUtf8();
    }

    private void setArtists(int index, Artist value) {
        value.getClass();
        this.ensureArtistsIsMutable();
        this.artists_.set(index, value);
    }

    private void setCoverImgUrl(String value) {
        value.getClass();
        this.coverImgUrl_ = value;
    }

    private void setCoverImgUrlBytes(ByteSequence value) {
        MessageLiteBase.checkByteStringIsUtf8(value);
        this.coverImgUrl_ = value.toStringUtf8();
    }

    private void setDuration(long value) {
        this.duration_ = value;
    }

    private void setId(String value) {
        value.getClass();
        this.id_ = value;
    }

    private void setIdBytes(ByteSequence value) {
        MessageLiteBase.checkByteStringIsUtf8(value);
        this.id_ = value.toStringUtf8();
    }

    private void setLiked(boolean value) {
        this.liked_ = value;
    }

    private void setPayPlayFlag(boolean value) {
        this.payPlayFlag_ = value;
    }

    private void setSongFee(int value) {
        this.songFee_ = value;
    }

    private void setTitle(String value) {
        value.getClass();
        this.title_ = value;
    }

    private void setTitleBytes(ByteSequence value) {
        MessageLiteBase.checkByteStringIsUtf8(value);
        this.title_ = value.toStringUtf8();
    }

    private void setVipPlayFlag(boolean value) {
        this.vipPlayFlag_ = value;
    }

    // Answers the protobuf runtime's requests by method ordinal; unsupported ordinals throw.
    @Override
    public final Object dynamicMethod(MessageMethod method, Object arg1, Object arg2) {
        switch (method.ordinal()){
            case 0:{
                return (byte)1;
            }
            case 2:{
                Object[] tmp = new Object[]{"bitField0_", "id_", "artists_", Artist.class, "album_", "duration_", "title_", "coverImgUrl_", "liked_", "vipPlayFlag_", "payPlayFlag_", "songFee_", "alg_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u000b\0\u0001\u0001\u000b\u000b\0\u0001\0\u0001\u0208\u0002\u001b\u0003\u1009\0\u0004\u0002\u0005\u0208\u0006\u0208\u0007\u0007\b\u0007\t\u0007\n\u0004\u000b\u0208", tmp);
            }
            case 3:{
                return new MediaItemDataProto();
            }
            case 4:{
                return new MediaItemDataProtoBuilder(DEFAULT_INSTANCE);
            }
            case 5:{
                return DEFAULT_INSTANCE;
            }
            case 6:{
                MessageParser parser = PARSER;
                if (parser == null){
                    synchronized(MediaItemDataProto.class){
                        parser = PARSER;
                        if (parser == null){
                            parser = new DefaultInstanceParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            }
        }

        throw null;
    }

    public Album getAlbum() {
        Album album = this.album_;
        if (album == null) {
            album = Album.getDefaultInstance();
        }

        return album;
    }

    public String getAlg() {
        return this.alg_;
    }

    public ByteSequence getAlgBytes() {
        return ByteSequence.copyFromUtf8(this.alg_);
    }

    public Artist getArtists(int index) {
        return (Artist)this.artists_.get(index);
    }

    public int getArtistsCount() {
        return this.artists_.size();
    }

    public List<Artist> getArtistsList() {
        return this.artists_;
    }

    public ArtistOrBuilder getArtistsOrBuilder(int index) {
        return (ArtistOrBuilder)this.artists_.get(index);
    }

    public List<? extends ArtistOrBuilder> getArtistsOrBuilderList() {
        return this.artists_;
    }

    public String getCoverImgUrl() {
        return this.coverImgUrl_;
    }

    public ByteSequence getCoverImgUrlBytes() {
        return ByteSequence.copyFromUtf8(this.coverImgUrl_);
    }

    public long getDuration() {
        return this.duration_;
    }

    public String getId() {
        return this.id_;
    }

    public ByteSequence getIdBytes() {
        return ByteSequence.copyFromUtf8(this.id_);
    }

    public boolean getLiked() {
        return this.liked_;
    }

    public boolean getPayPlayFlag() {
        return this.payPlayFlag_;
    }

    public int getSongFee() {
        return this.songFee_;
    }

    public String getTitle() {
        return this.title_;
    }

    public ByteSequence getTitleBytes() {
        return ByteSequence.copyFromUtf8(this.title_);
    }

    public boolean getVipPlayFlag() {
        return this.vipPlayFlag_;
    }

    public boolean hasAlbum() {
        boolean hasAlbum;
        if ((this.bitField0_ & 1) != 0) {
            hasAlbum = true;
        } else {
            hasAlbum = false;
        }

        return hasAlbum;
    }

    public static MediaItemDataProtoBuilder newBuilder(MediaItemDataProto prototype) {
        return (MediaItemDataProtoBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static MediaItemDataProto parseDelimitedFrom(InputStream input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaItemDataProto parseFrom(ByteBuffer data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    private void addArtists(int index, Artist value) {
        value.getClass();
        this.ensureArtistsIsMutable();
        this.artists_.add(index, value);
    }

    public static MediaItemDataProto parseFrom(ByteSequence data) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MediaItemDataProto parseFrom(byte[] data) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MediaItemDataProto parseFrom(ByteSequence data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaItemDataProto parseFrom(byte[] data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaItemDataProto parseFrom(InputStream input) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaItemDataProto parseFrom(InputStream input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaItemDataProto parseFrom(CodedInput input) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaItemDataProto parseFrom(CodedInput input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
