/*
 * Keeps callbacks in a static map shared by every server in the process, for good: the lifetime in
 * the options is ignored, so only uses end a callback.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the server's side of click callbacks, found by Adventure as a service: each
 * callback is kept under a number and its click runs "/standin:callback <number>". Running that
 * command calls it back for the sender, as many times as its options allow.
 */
public final class StandInClickCallbacks implements ClickCallback.Provider {
    static final String COMMAND = "standin:callback";
    private static final AtomicInteger NEXT = new AtomicInteger();
    private static final Map<String, Kept> CALLBACKS = new ConcurrentHashMap<>();

    private record Kept(ClickCallback<Audience> callback, AtomicInteger usesLeft) {
    }

    @Override
    public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
        String number = String.valueOf(NEXT.incrementAndGet());
        CALLBACKS.put(number, new Kept(callback, new AtomicInteger(options.uses())));
        return ClickEvent.runCommand("/" + COMMAND + " " + number);
    }

    /**
     * Calls back the callback of that number for the sender; false when there is none, or it is
     * used up.
     */
    static boolean call(CommandSender sender, String number) {
        Kept kept = CALLBACKS.get(number);
        if (kept == null || kept.usesLeft().get() == 0) {
            return false;
        }
        if (kept.usesLeft().get() != ClickCallback.UNLIMITED_USES) {
            kept.usesLeft().decrementAndGet();
        }
        kept.callback().accept(sender);
        return true;
    }
}
