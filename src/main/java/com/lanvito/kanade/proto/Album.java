package com.lanvito.kanade.proto;

import com.google.protobuf.GeneratedMessageLite;

import unnamed.DefaultInstanceParser;
import unnamed.MessageBuilder;
import unnamed.MessageMethod;
import unnamed.MessageParser;

public final class Album extends GeneratedMessageLite {
   private static final Album DEFAULT_INSTANCE;
   private static volatile MessageParser PARSER;
   private String id_;
   private String name_;

   static {
      Album instance = new Album();
      DEFAULT_INSTANCE = instance;
      GeneratedMessageLite.registerDefaultInstance(Album.class, instance);
   }

   private Album() {
      this.id_ = "";
      this.name_ = "";
   }

    public static Album getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageBuilder newBuilder(Album prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public String getId() {
        return this.id_;
    }

    public String getName() {
        return this.name_;
    }

    // Answers the protobuf runtime's requests by method ordinal; unsupported ordinals throw.
    @Override
    public final Object dynamicMethod(MessageMethod method, Object arg1, Object arg2) {
        switch (method.ordinal()){
            case 0:{
                return (byte)1;
            }
            case 2:{
                Object[] tmp = new Object[]{"id_", "name_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0208\u0002\u0208", tmp);
            }
            case 3:{
                return new Album();
            }
            case 4:{
                return new MessageBuilder(DEFAULT_INSTANCE);
            }
            case 5:{
                return DEFAULT_INSTANCE;
            }
            case 6:{
                MessageParser parser = PARSER;
                if (parser == null){
                    synchronized(Album.class){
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
}
