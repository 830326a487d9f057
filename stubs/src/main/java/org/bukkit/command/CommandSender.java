package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Stand-in for whoever receives messages, an Adventure audience; the console is one as it is.
 * Everything it receives is recorded and printed as one line naming it, components written in
 * MiniMessage form so that colours and click and hover events show.
 */
public class CommandSender implements Audience {
    private final String name;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        record("chat", message);
    }

    public void sendMessage(Component message) {
        record("chat", render(message));
    }

    /**
     * Lines in the form "kind: text", oldest first.
     */
    public List<String> received() {
        return received;
    }

    public void record(String kind, String text) {
        received.add(kind + ": " + text);
        // Every sender's messages also go to standard output, which on a server happens only for
        // the console.
        System.out.println("[" + name + "] " + kind + ": " + text);
    }

    protected static String render(Component component) {
        return MiniMessage.miniMessage().serialize(component);
    }
}
