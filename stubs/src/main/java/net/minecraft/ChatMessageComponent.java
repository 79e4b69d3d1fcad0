// Stand-in of MITE's ChatMessageComponent: a chat line of plain text.
package net.minecraft;

public class ChatMessageComponent {
    private final String text;

    private ChatMessageComponent(String text) {
        this.text = text;
    }

    public static ChatMessageComponent createFromText(String text) {
        return new ChatMessageComponent(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
