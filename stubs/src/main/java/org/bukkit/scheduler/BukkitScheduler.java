/*
 * Keeps tasks in one list that tick scans in scheduling order, dropping cancelled ones after each
 * tick.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in scheduler driven by a clock the stand-in server advances: each tick runs the tasks due
 * at it, in the order they were scheduled. Asynchronous tasks run at once on a thread of their own.
 * A disabled plug-in may not schedule anything.
 */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Thread> asyncThreads = new CopyOnWriteArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /**
     * The task is handed itself on each run, so that it can cancel itself.
     */
    public void runTaskTimer(JavaPlugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        BukkitTask[] scheduled = new BukkitTask[1];
        scheduled[0] = runTaskTimer(plugin, () -> task.accept(scheduled[0]), delay, period);
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // Unlike Bukkit, which starts async tasks on a worker pool at the next tick, this starts a
        // thread at once, so cancelling the returned task cannot keep it from running.
        BukkitTask scheduled = create(plugin, task, currentTick, 0);
        Thread thread = new Thread(task, plugin.getName() + " async task");
        thread.setDaemon(true);
        asyncThreads.add(thread);
        thread.start();
        return scheduled;
    }

    private BukkitTask schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = create(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    private BukkitTask create(JavaPlugin plugin, Runnable task, long tick, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to schedule a task while disabled");
        }
        return new BukkitTask(plugin, task, tick, period);
    }

    /**
     * Advances the clock tick by tick; a task that fails is logged and the others still run.
     */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : List.copyOf(tasks)) {
                if (task.isCancelled() || task.nextTick > currentTick) {
                    continue;
                }
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    task.cancel();
                }
                try {
                    task.task.run();
                } catch (RuntimeException exception) {
                    task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " failed", exception);
                }
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }

    /**
     * For tests: waits until every asynchronous task started so far has ended.
     */
    public void awaitAsyncTasks() throws InterruptedException {
        for (Thread thread : asyncThreads) {
            thread.join();
        }
    }

    /**
     * The tasks still waiting to run, repeating ones included.
     */
    public List<BukkitTask> getPendingTasks() {
        return tasks.stream().filter(task -> !task.isCancelled()).toList();
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
    }
}
