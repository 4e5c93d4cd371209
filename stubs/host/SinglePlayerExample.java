// Example host, not the game: it plays Forge's loader and event bus and single-player Minecraft (the
// client on this thread, the integrated server on its own) around the mod, and does no more than
// their part. Run it with: mvn -B -q compile exec:java
package host;

import com.veldemex.deathdamagerecap.DeathDamageRecapMod;
import com.veldemex.deathdamagerecap.config.ClientConfig;
import com.veldemex.deathdamagerecap.config.DamageRecapConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.I18n;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.input.Mouse;

public final class SinglePlayerExample {
    private static final ExecutorService SERVER_THREAD =
            Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        try {
            run();
        } finally {
            SERVER_THREAD.shutdown();
        }
    }

    private static void run() throws Exception {
        Minecraft client = new Minecraft(854, 480);
        MinecraftServer server = new MinecraftServer();

        heading("1. Forge loads the mod (client side)");
        // As Forge reads them from config/deathdamagerecap.cfg, one damage mapping with a bad colour.
        DamageRecapConfig.enableDiagnosticLogging = true;
        List<String> mappings = new ArrayList<>(Arrays.asList(ClientConfig.damageMappings));
        mappings.add("lava=Lava=#FF55");
        ClientConfig.damageMappings = mappings.toArray(new String[0]);
        DeathDamageRecapMod mod = new DeathDamageRecapMod();
        for (Field field : DeathDamageRecapMod.class.getFields()) {
            if (field.isAnnotationPresent(Mod.Instance.class)) {
                field.set(null, mod);
            }
            SidedProxy sided = field.getAnnotation(SidedProxy.class);
            if (sided != null) {
                field.set(null, Class.forName(sided.clientSide()).getDeclaredConstructor().newInstance());
            }
        }
        findEventSubscribers();
        System.out.println("server with deathdamagerecap 1.0.0 accepted: "
                + mod.checkRemoteVersions(Collections.singletonMap("deathdamagerecap", "1.0.0"), Side.SERVER));
        System.out.println("server without the mod accepted: "
                + mod.checkRemoteVersions(Collections.singletonMap("forge", "14.23.5.2860"), Side.SERVER));
        mod.preInit(new FMLPreInitializationEvent());
        FMLServerStartingEvent starting = new FMLServerStartingEvent();
        mod.serverStarting(starting);

        heading("2. The integrated server: Steve takes hits");
        World world = new World(false);
        EntityPlayerMP steve = new EntityPlayerMP(world, "Steve", UUID.randomUUID());
        registerEntity(EntityZombie.class, "zombie", "Zombie");
        registerEntity(EntitySkeleton.class, "skeleton", "Skeleton");
        registerEntity(EntityArrow.class, "arrow", "Arrow");
        EntityZombie zombie = new EntityZombie(world);
        EntitySkeleton skeleton = new EntitySkeleton(world);
        DamageSource zombieAttack = new DamageSource("mob", zombie, zombie);
        onServer(() -> {
            hit(steve, zombieAttack, 3.0F);
            hit(steve, new DamageSource("arrow", new EntityArrow(world), skeleton).setProjectile(), 4.0F);
            hit(steve, new DamageSource("fall").setDamageBypassesArmor(), 5.0F);
            hit(steve, new DamageSource("inFire").setFireDamage(), 1.0F);
            hit(steve, new DamageSource("onFire").setDamageBypassesArmor().setFireDamage(), 1.0F);
            steve.setAbsorptionAmount(2.0F);
            hit(steve, new DamageSource("cactus"), 3.0F);
            hit(steve, zombieAttack, 5.0F);
            return null;
        });

        heading("3. Steve dies");
        onServer(() -> post(new LivingDeathEvent(steve, zombieAttack)));
        ITextComponent deathMessage = steve.getReceivedChat().get(0);
        printChat(steve);

        heading("4. Steve clicks [RECAP]");
        String clicked = deathMessage.func_150253_a().get(0).func_150256_b().func_150235_h().func_150668_b();
        System.out.println("click runs: " + clicked);
        onServer(() -> runCommand(starting, server, steve, clicked));
        client.runScheduledTasks();
        System.out.println("open screen: " + client.field_71462_r.getClass().getSimpleName()
                + ", pauses the game: " + client.field_71462_r.func_73868_f());
        client.field_71462_r.func_73863_a(0, 0, 0.0F);
        System.out.println("-- one notch of the wheel down --");
        Mouse.setEvent(0, 0, -1, -120);
        client.field_71462_r.func_146274_d();
        client.field_71462_r.func_73863_a(0, 0, 0.0F);
        System.out.println("-- a key is pressed --");
        client.field_71462_r.handleKeyboardInput('e', 18);
        System.out.println("open screen: " + client.field_71462_r);

        heading("5. Mistakes");
        System.out.println("the server console runs /deathrecap:");
        onServer(() -> runCommand(starting, server, server, "/deathrecap"));
        onServer(() -> post(new PlayerEvent.PlayerLoggedOutEvent(steve)));
        System.out.println("Steve logs out, then runs /deathrecap show:");
        onServer(() -> runCommand(starting, server, steve, "/deathrecap show"));
        printChat(steve);
    }

    private static void heading(String text) {
        System.out.println();
        System.out.println("=== " + text + " ===");
    }

    private static void registerEntity(Class<? extends Entity> type, String key, String name) {
        EntityList.register(type, new ResourceLocation(key), name);
        I18n.put("entity." + name + ".name", name);
    }

    /** Forge registers each class of the mod annotated @Mod.EventBusSubscriber on its event bus. */
    private static void findEventSubscribers() throws Exception {
        Path classes = Paths.get(DeathDamageRecapMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).collect(Collectors.toList())) {
                String name = classes.relativize(file).toString().replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name, false, SinglePlayerExample.class.getClassLoader());
                // Every annotated class is registered here whatever sides its annotation lists,
                // while Forge registers one only on a listed side.
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                    SUBSCRIBERS.add(type);
                }
            }
        }
    }

    /** Forge's event bus: each subscribed static method that takes this event. */
    private static Void post(Event event) throws Exception {
        // Listeners are called in the order classes were found and methods listed, whereas Forge's
        // bus orders them by EventPriority.
        for (Class<?> subscriber : SUBSCRIBERS) {
            for (Method method : subscriber.getMethods()) {
                SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
                if (subscription != null && method.getParameterTypes()[0].isInstance(event)
                        && (!event.isCanceled() || subscription.receiveCanceled())) {
                    method.invoke(null, event);
                }
            }
        }
        return null;
    }

    /** One hit as the game deals it: hurt event, absorption, damage event, health, then a tick. */
    private static void hit(EntityPlayerMP player, DamageSource source, float amount) throws Exception {
        LivingHurtEvent hurt = new LivingHurtEvent(player, source, amount);
        post(hurt);
        // The hurt event's cancel flag is never checked, so its amount still goes on to absorption
        // and damage. In the game a canceled hurt event, or an amount of zero or less, ends the
        // hit here. Armor and potion reductions are also left out.
        float damage = hurt.getAmount();
        float afterAbsorption = Math.max(damage - player.func_110139_bj(), 0.0F);
        player.setAbsorptionAmount(player.func_110139_bj() - (damage - afterAbsorption));
        LivingDamageEvent damageEvent = new LivingDamageEvent(player, source, afterAbsorption);
        post(damageEvent);
        player.setHealth(player.func_110143_aJ() - damageEvent.getAmount());
        System.out.printf("%s took %s from %s: health %.1f, absorption %.1f%n", player.func_70005_c_(),
                amount, source.func_76355_l(), player.func_110143_aJ(), player.func_110139_bj());
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /** The server's command manager: the command named by the line's first word, if permitted. */
    private static Void runCommand(FMLServerStartingEvent starting, MinecraftServer server,
                                   ICommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        // An unknown command name gives null here and a NullPointerException below, while the
        // game's command manager tells the sender the command was not found.
        ICommand command = starting.getCommand(words[0]);
        try {
            // A sender without permission is skipped silently here, while the game's command
            // manager sends it a message that it lacks permission.
            if (command.func_184882_a(server, sender)) {
                command.func_184881_a(server, sender, Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (CommandException exception) {
            System.out.println("CommandException: " + exception.getMessage());
        }
        return null;
    }

    private static void printChat(EntityPlayerMP player) {
        for (ITextComponent line : player.getReceivedChat()) {
            System.out.println("[chat to " + player.func_70005_c_() + "] " + line.func_150254_d());
        }
        player.getReceivedChat().clear();
    }

    private static void onServer(Callable<Void> task) throws Exception {
        SERVER_THREAD.submit(task).get();
    }
}
