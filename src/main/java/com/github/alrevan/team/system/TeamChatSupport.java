/*
 * Null-tolerant helpers that translate a message key and forward the text to a ChatSink. A null
 * sink, a null translator or null translated text drops the message without any error.
 */
package com.github.alrevan.team.system;

/**
 * 聊天消息发送辅助工具。
 */
final class TeamChatSupport {

    interface ChatSink {
        void send(String message);
    }

    interface Translator {
        String tr(String key);

        String trf(String key, Object arg);
    }

    private TeamChatSupport() {
    }

    static void send(ChatSink sink, String message) {
        if (sink == null || message == null) {
            return;
        }
        sink.send(message);
    }

    static void sendKey(ChatSink sink, Translator translator, String messageKey) {
        if (translator == null) {
            return;
        }
        send(sink, translator.tr(messageKey));
    }

    /**
     * Takes only one format argument, because Translator.trf accepts exactly one.
     */
    static void sendKey(ChatSink sink, Translator translator, String messageKey, Object arg) {
        if (translator == null) {
            return;
        }
        send(sink, translator.trf(messageKey, arg));
    }
}
