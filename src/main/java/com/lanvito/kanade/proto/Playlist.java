package com.lanvito.kanade.proto;

import com.google.protobuf.GeneratedMessageLite;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.ByteSequence;
import unnamed.CodedInput;
import unnamed.DefaultInstanceParser;
import unnamed.ExtensionLookup;
import unnamed.InvalidProtoException;
import unnamed.MediaItemDataProtoOrBuilder;
import unnamed.MessageLiteBase;
import unnamed.MessageMethod;
import unnamed.MessageParser;
import unnamed.PlaylistBuilder;
import unnamed.PlaylistOrBuilder;
import unnamed.ProtoList;
import unnamed.ProtoListBase;

public final class Playlist extends GeneratedMessageLite implements PlaylistOrBuilder {
   private static final Playlist DEFAULT_INSTANCE;
   public static final int ITEMS_FIELD_NUMBER = 1;
   private static volatile MessageParser PARSER;
   private ProtoList items_;

   static {
      Playlist instance = new Playlist();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(Playlist.class, instance);
   }

   private Playlist() {
      this.items_ = emptyProtobufList();
   }

    private void addAllItems(Iterable<? extends MediaItemDataProto> values) {
        this.ensureItemsIsMutable();
        MessageLiteBase.addAll(values, this.items_);
    }

    private void addItems(MediaItemDataProto value) {
        value.getClass();
        this.ensureItemsIsMutable();
        this.items_.add(value);
    }

    private void clearItems() {
        this.items_ = emptyProtobufList();
    }

    private void ensureItemsIsMutable() {
        ProtoList current = this.items_;
        if (!((ProtoListBase)current).isMutable) {
            this.items_ = GeneratedMessageLite.mutableCopy(current);
        }
    }

    public static void appendItems(Playlist playlist, ArrayList items) {
        playlist.addAllItems(items);
    }

    public static Playlist getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void resetItems(Playlist playlist) {
        playlist.clearItems();
    }

    public static PlaylistBuilder newBuilder() {
        return (PlaylistBuilder)DEFAULT_INSTANCE.createBuilder();
    }

    public static Playlist parseDelimitedFrom(InputStream input) throws InvalidProtoException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Playlist parseFrom(ByteBuffer data) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MessageParser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeItems(int index) {
        this.ensureItemsIsMutable();
        this.items_.remove(index);
    }

    private void setItems(int index, MediaItemDataProto value) {
        value.getClass();
        this.ensureItemsIsMutable();
        this.items_.set(index, value);
    }

    // Answers the protobuf runtime's requests by method ordinal; unsupported ordinals throw.
    @Override
    public final Object dynamicMethod(MessageMethod method, Object arg1, Object arg2) {
        switch (method.ordinal()){
            case 0:{
                return (byte)1;
            }
            case 2:{
                Object[] tmp = new Object[]{"items_", MediaItemDataProto.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", tmp);
            }
            case 3:{
                return new Playlist();
            }
            case 4:{
                return new PlaylistBuilder(DEFAULT_INSTANCE);
            }
            case 5:{
                return DEFAULT_INSTANCE;
            }
            case 6:{
                MessageParser parser = PARSER;
                if (parser == null){
                    synchronized(Playlist.class){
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

    public MediaItemDataProto getItems(int index) {
        return (MediaItemDataProto)this.items_.get(index);
    }

    public int getItemsCount() {
        return this.items_.size();
    }

    public List<MediaItemDataProto> getItemsList() {
        return this.items_;
    }

    public MediaItemDataProtoOrBuilder getItemsOrBuilder(int index) {
        return (MediaItemDataProtoOrBuilder)this.items_.get(index);
    }

    public List<? extends MediaItemDataProtoOrBuilder> getItemsOrBuilderList() {
        return this.items_;
    }

    public static PlaylistBuilder newBuilder(Playlist prototype) {
        return (PlaylistBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Playlist parseDelimitedFrom(InputStream input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Playlist parseFrom(ByteBuffer data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    private void addItems(int index, MediaItemDataProto value) {
        value.getClass();
        this.ensureItemsIsMutable();
        this.items_.add(index, value);
    }

   public static Playlist parseFrom(ByteSequence data) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

    public static Playlist parseFrom(byte[] data) throws InvalidProtoException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

   public static Playlist parseFrom(ByteSequence data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Playlist parseFrom(byte[] data, ExtensionLookup extensionRegistry) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Playlist parseFrom(InputStream input) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Playlist parseFrom(InputStream input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Playlist parseFrom(CodedInput input) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Playlist parseFrom(CodedInput input, ExtensionLookup extensionRegistry) throws InvalidProtoException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }
}
