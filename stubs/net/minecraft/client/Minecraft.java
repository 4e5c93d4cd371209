// Stand-in for Minecraft 1.12.2's client (host program, not available here): the display size, the
// open screen, and tasks scheduled onto the game's thread, which runs them on its next tick.
package net.minecraft.client;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

public class Minecraft {
    private static Minecraft instance;

    public final int field_71443_c;
    public final int field_71440_d;
    public final FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen field_71462_r;
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<>();

    /** Starts the client on the calling thread, which becomes the game's thread. */
    public Minecraft(int displayWidth, int displayHeight) {
        this.field_71443_c = displayWidth;
        this.field_71440_d = displayHeight;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public ListenableFuture<Object> func_152344_a(Runnable task) {
        ListenableFutureTask<Object> future = ListenableFutureTask.create(task, null);
        if (Thread.currentThread() == gameThread) {
            future.run();
        } else {
            scheduledTasks.add(future);
        }
        return future;
    }

    /** The part of a game tick that runs what other threads scheduled. */
    public void runScheduledTasks() {
        for (Runnable task; (task = scheduledTasks.poll()) != null; ) {
            task.run();
        }
    }

    public void func_147108_a(GuiScreen screen) {
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
    }
}
