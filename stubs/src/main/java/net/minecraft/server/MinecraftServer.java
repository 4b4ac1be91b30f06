/*
 * Stand-in for Minecraft's server, part of the stand-in host in stubs/; not the project's code.
 * execute queues a task; the host's loop runs the queued tasks each tick.
 */
package net.minecraft.server;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the tasks queued so far. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
