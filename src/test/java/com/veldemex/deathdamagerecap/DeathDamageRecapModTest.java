/*
 * Drives the mod through the same entry points the game and Forge use. startLikeForge builds a
 * client, registers zombie, skeleton and arrow entity types with translated names, creates the
 * proxy named by the @SidedProxy annotation, and runs preInit and serverStarting once for the
 * whole class. Each test then feeds hits through hit(), which fires the hurt and damage events
 * around the absorption and health changes in game order, and ends them with die(). It then checks
 * the frozen recap, chat, the deathrecap command, the network message, the screen as drawn to
 * System.out, or the log lines captured by LogLines. WORLD, SERVER, MOD and client are shared by
 * every test, so each test makes its own players and restores any static config it changes in a
 * finally block.
 */
package com.veldemex.deathdamagerecap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldemex.deathdamagerecap.client.ClientPresentationResolver;
import com.veldemex.deathdamagerecap.client.gui.GuiRecap;
import com.veldemex.deathdamagerecap.config.ClientConfig;
import com.veldemex.deathdamagerecap.config.ClientConfigParser;
import com.veldemex.deathdamagerecap.config.DamageRecapConfig;
import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.RecapRow;
import com.veldemex.deathdamagerecap.network.MessageRecap;
import com.veldemex.deathdamagerecap.proxy.ClientProxy;
import com.veldemex.deathdamagerecap.proxy.IProxy;
import com.veldemex.deathdamagerecap.server.CommandDeathRecap;
import com.veldemex.deathdamagerecap.server.DamageTracker;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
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
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Mouse;

/** What the mod does, end to end, through the mod as Forge and the game join it. */
class DeathDamageRecapModTest {
    /** Keeps the mod's log lines while a test runs. */
    static final class LogLines extends AbstractAppender {
        /**
         * Synchronized because log events may be appended from threads other than the test thread,
         * such as the handler thread started in recapCrossesTheNetworkAndOpensOnTheGameThread.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        LogLines() {
            // The appender is started before it is attached so it accepts events at once; the cast
            // to the core Logger is needed because addAppender is not part of the log4j API Logger
            // interface.
            super("test", null, null, true, Property.EMPTY_ARRAY);
            start();
            ((Logger) DeathDamageRecapMod.LOGGER).addAppender(this);
        }

        @Override
        public void append(LogEvent event) {
            // Each line is the level, a space, then the formatted message, for example "WARN
            // Rejected incompatible CLIENT connection: ...", which is the shape the tests search
            // for with any().
            lines.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
        }

        /**
         * Matches on a substring, so callers can pass just the start of a longer message.
         */
        boolean any(String part) {
            return lines.stream().anyMatch(line -> line.contains(part));
        }
    }

    /**
     * Every player and mob in the tests lives in this one world, and the static fields outlive
     * single tests, so tests keep apart only by building new players.
     */
    static final World WORLD = new World(false);
    static final MinecraftServer SERVER = new MinecraftServer();
    /**
     * Kept so tests can look up the deathrecap command that serverStarting registered on it.
     */
    static final FMLServerStartingEvent STARTING = new FMLServerStartingEvent();
    static final DeathDamageRecapMod MOD = new DeathDamageRecapMod();
    static Minecraft client;
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh, empty
     * capture, and stopLogging detaches it afterwards.
     */
    LogLines log = new LogLines();

    @BeforeAll
    static void startLikeForge() throws Exception {
        client = new Minecraft(854, 480);
        for (Class<? extends Entity> type : Arrays.asList(EntityZombie.class, EntitySkeleton.class, EntityArrow.class)) {
            // Strips the Entity prefix: EntityZombie becomes Zombie, is registered as zombie and
            // translated from entity.Zombie.name to Zombie, which labels such as "Arrow from
            // Skeleton" rely on.
            String name = type.getSimpleName().substring("Entity".length());
            EntityList.register(type, new ResourceLocation(name.toLowerCase()), name);
            I18n.put("entity." + name + ".name", name);
        }
        // Picks the proxy the way Forge would on a client, by loading the class named in
        // clientSide of the annotation on the public proxy field, so ClientProxy is active in
        // every test.
        SidedProxy sided = DeathDamageRecapMod.class.getField("proxy").getAnnotation(SidedProxy.class);
        DeathDamageRecapMod.proxy = (IProxy) Class.forName(sided.clientSide()).getDeclaredConstructor().newInstance();
        // Runs in Forge's order, preInit then serverStarting, and only once, so the command and
        // channel they set up are shared by all tests.
        MOD.preInit(new FMLPreInitializationEvent());
        MOD.serverStarting(STARTING);
    }

    @AfterEach
    void stopLogging() {
        ((Logger) DeathDamageRecapMod.LOGGER).removeAppender(log);
        // Called with null after every test because later tests assert that client.field_71462_r
        // is null before a recap is shown.
        client.func_147108_a(null);
    }

    static EntityPlayerMP player() {
        // Each call makes a distinct player named Alex with a fresh random UUID, so players from
        // different tests are not the same player.
        return new EntityPlayerMP(WORLD, "Alex", UUID.randomUUID());
    }

    /** One hit as the game deals it: hurt event, absorption lowered, damage event, health lowered. */
    static void hit(EntityPlayerMP player, DamageSource source, float amount) {
        // The hurt event must come first; a damage event with no hurt event before it is what logs
        // the empty-correlation warning in hitsAreRecordedWithAbsorptionCauseAndTraits.
        DamageTracker.onLivingHurt(new LivingHurtEvent(player, source, amount));
        // With 6 absorption and a 5 hit, afterAbsorption is max(5 - 6, 0) = 0, absorption drops to
        // 6 - (5 - 0) = 1, the damage event carries 0 and health is unchanged; with 2 absorption
        // and a 5 hit, the damage event carries 3 and absorption drops to 0.
        float afterAbsorption = Math.max(amount - player.func_110139_bj(), 0.0F);
        player.setAbsorptionAmount(player.func_110139_bj() - (amount - afterAbsorption));
        DamageTracker.onLivingDamage(new LivingDamageEvent(player, source, afterAbsorption));
        player.setHealth(player.func_110143_aJ() - afterAbsorption);
    }

    static DeathRecap die(EntityPlayerMP player) {
        // Fires the death event, which freezes the tracked hits, then reads the recap back keyed
        // by func_110124_au().
        DamageTracker.onLivingDeath(new LivingDeathEvent(player, new DamageSource("generic")));
        return DamageTracker.getRecap(player.func_110124_au());
    }

    static DamageSource zombieAttack() {
        EntityZombie zombie = new EntityZombie(WORLD);
        // A melee hit: the zombie is both the immediate and the true source, which the resolver
        // names once, as in "Attack - Zombie".
        return new DamageSource("mob", zombie, zombie);
    }

    static DamageSource skeletonArrow() {
        // The arrow is the immediate source and the skeleton the true source, recorded as
        // minecraft:arrow and minecraft:skeleton; setProjectile gives the row the PROJECTILE
        // trait.
        return new DamageSource("arrow", new EntityArrow(WORLD), new EntitySkeleton(WORLD)).setProjectile();
    }

    static void runRecapCommand(ICommandSender sender, String... args) throws CommandException {
        // Runs the command exactly as serverStarting registered it, with the shared SERVER and the
        // given sender.
        STARTING.getCommand("deathrecap").func_184881_a(SERVER, sender, args);
    }

    static String lastChat(EntityPlayerMP player) {
        List<ITextComponent> chat = player.getReceivedChat();
        return chat.get(chat.size() - 1).func_150254_d();
    }

    /**
     * Tests see the text and rectangles, with their positions and colours, only through what
     * drawing prints to standard out; System.out is restored in finally even if drawing throws.
     */
    static String draw(GuiScreen screen) {
        PrintStream out = System.out;
        ByteArrayOutputStream drawn = new ByteArrayOutputStream();
        System.setOut(new PrintStream(drawn, true));
        try {
            screen.func_73863_a(0, 0, 0.0F);
        } finally {
            System.setOut(out);
        }
        return drawn.toString();
    }

    @Test
    void startRegistersTheChannelAndTheCommand() throws Exception {
        ICommand command = STARTING.getCommand("deathrecap");
        assertInstanceOf(CommandDeathRecap.class, command);
        assertTrue(command.func_184882_a(SERVER, player()));
        assertInstanceOf(ClientProxy.class, DeathDamageRecapMod.proxy);
        EntityPlayerMP player = player();
        hit(player, zombieAttack(), 2.0F);
        die(player);
        runRecapCommand(player, "show");
        // The screen is opened from the client's scheduled tasks, so they must run before
        // field_71462_r is checked.
        client.runScheduledTasks();
        assertInstanceOf(GuiRecap.class, client.field_71462_r);
    }

    @Test
    void hitsAreRecordedWithAbsorptionCauseAndTraits() {
        EntityPlayerMP player = player();
        // 6 absorption soaks the whole 5-point arrow, so the damage event carries 0, yet the row
        // records 5 because the consumed absorption is counted.
        player.setAbsorptionAmount(6.0F);
        hit(player, skeletonArrow(), 5.0F);
        // A damage event with no hurt event before it adds no row, so rows keeps one entry, and it
        // logs the empty-correlation warning.
        DamageTracker.onLivingDamage(new LivingDamageEvent(player, new DamageSource("fall"), 3.0F));
        List<RecapRow> rows = die(player).getRows();
        assertEquals(1, rows.size());
        assertEquals(5.0F, rows.get(0).getAmount());
        assertEquals("arrow", rows.get(0).getPrimaryCause().getDamageType());
        assertEquals("minecraft:arrow", rows.get(0).getPrimaryCause().getImmediateSourceType());
        assertEquals("minecraft:skeleton", rows.get(0).getPrimaryCause().getTrueSourceType());
        assertEquals(EnumSet.of(DamageTrait.PROJECTILE), rows.get(0).getObservedTraits());
        assertTrue(log.any("WARN Damage capture correlation completion empty"));
    }

    @Test
    void ticksDropOldHitsTheWindowIsHeldInRangeAndLogoutClearsIt() throws Exception {
        EntityPlayerMP player = player();
        try {
            // A 5 second window and a 5.1 second sleep make the hit older than the window when the
            // END tick arrives, so the tick drops it and the death finds no rows even though the
            // window is widened to 300 first.
            DamageRecapConfig.trackingWindowSeconds = 5;
            hit(player, zombieAttack(), 2.0F);
            Thread.sleep(5100L);
            DamageTracker.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            DamageRecapConfig.trackingWindowSeconds = 300;
            assertTrue(die(player).getRows().isEmpty());
            hit(player, zombieAttack(), 2.0F);
            // A 1000 second setting shows up in the recap as 300, the largest duration DeathRecap
            // accepts.
            DamageRecapConfig.trackingWindowSeconds = 1000;
            assertEquals(300, die(player).getTrackingDurationSeconds());
        } finally {
            // Restores 60, which other tests' messages such as "within the last 60 seconds" depend
            // on.
            DamageRecapConfig.trackingWindowSeconds = 60;
        }
        hit(player, zombieAttack(), 2.0F);
        // Logout discards both the pending hit and the recap frozen earlier, so getRecap returns
        // null and the next death has nothing to freeze.
        DamageTracker.onPlayerLogout(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertNull(DamageTracker.getRecap(player.func_110124_au()));
        assertTrue(die(player).getRows().isEmpty());
    }

    @Test
    void deathFreezesRowsLargestFirstAndOffersTheRecapLink() {
        EntityPlayerMP player = player();
        // The two zombie hits share one primary cause and merge into one 7.0 row, which sorts
        // above the 2.0 fall row because rows are ordered largest amount first.
        hit(player, new DamageSource("fall"), 2.0F);
        hit(player, zombieAttack(), 3.0F);
        hit(player, zombieAttack(), 4.0F);
        List<RecapRow> rows = die(player).getRows();
        assertEquals("mob", rows.get(0).getPrimaryCause().getDamageType());
        assertEquals(7.0F, rows.get(0).getAmount());
        assertEquals(2.0F, rows.get(1).getAmount());
        ITextComponent chat = player.getReceivedChat().get(0);
        assertEquals("You died! Click here to view your: \u00a7r\u00a76\u00a7l[RECAP]\u00a7r", chat.func_150254_d());
        // The click event read through the first entry of func_150253_a() must run /deathrecap
        // show, so clicking the message opens the recap.
        ClickEvent click = chat.func_150253_a().get(0).func_150256_b().func_150235_h();
        assertEquals(ClickEvent.Action.RUN_COMMAND, click.func_150669_a());
        assertEquals("/deathrecap show", click.func_150668_b());
    }

    @Test
    void commandRefusesNonPlayersAndSaysWhenThereIsNoRecap() throws Exception {
        // The server itself as sender is refused with a CommandException rather than a chat reply.
        CommandException refused = assertThrows(CommandException.class, () -> runRecapCommand(SERVER));
        assertEquals("This command can only be used by players.", refused.getMessage());
        EntityPlayerMP player = player();
        runRecapCommand(player);
        assertTrue(lastChat(player).contains("No death recap is available."));
        // A death with no hits still freezes a recap, which the command reports in chat, naming
        // the 60 second window, instead of opening a screen.
        die(player);
        runRecapCommand(player, "show");
        assertTrue(lastChat(player).contains("No damage recorded within the last 60 seconds."));
        assertNull(client.field_71462_r);
        hit(player, zombieAttack(), 1.0F);
        die(player);
        // Without arguments the command opens the recap just as show does.
        runRecapCommand(player);
        client.runScheduledTasks();
        assertInstanceOf(GuiRecap.class, client.field_71462_r);
    }

    @Test
    void recapCrossesTheNetworkAndOpensOnTheGameThread() throws Exception {
        EntityPlayerMP player = player();
        hit(player, skeletonArrow(), 3.0F);
        MessageRecap sent = new MessageRecap(die(player));
        ByteBuf buffer = Unpooled.buffer();
        sent.toBytes(buffer);
        MessageRecap received = new MessageRecap();
        received.fromBytes(buffer);
        // Encoding then decoding through a buffer must yield an equal primary cause.
        assertEquals(sent.getRecap().getRows().get(0).getPrimaryCause(), received.getRecap().getRows().get(0).getPrimaryCause());
        // Neither the CLIENT call from another thread nor the SERVER call opens a screen directly;
        // the screen appears only once runScheduledTasks runs.
        Thread network = new Thread(() -> new MessageRecap.Handler().onMessage(received, new MessageContext(Side.CLIENT)));
        network.start();
        network.join();
        new MessageRecap.Handler().onMessage(received, new MessageContext(Side.SERVER));
        assertNull(client.field_71462_r);
        client.runScheduledTasks();
        assertInstanceOf(GuiRecap.class, client.field_71462_r);
        // The four bytes hold only a 60 second duration and no row count, so decoding fails as
        // truncated.
        assertThrows(DecoderException.class, () -> new MessageRecap().fromBytes(Unpooled.wrappedBuffer(new byte[] {0, 0, 0, 60})));
    }

    @Test
    void screenShowsRowsScrollsAndCloses() throws Exception {
        EntityPlayerMP player = player();
        hit(player, skeletonArrow(), 6.0F);
        // Six hits total 6 + 5 × 3 = 21, so the arrow row shows 6.0 and 6 / 21 = 28.6%, and the
        // fire source adds a Fire trait drawn in #FFAA00.
        hit(player, new DamageSource("onFire").setFireDamage().setDamageBypassesArmor(), 3.0F);
        for (String type : new String[] {"fall", "cactus", "drown", "lava"}) {
            hit(player, new DamageSource(type), 3.0F);
        }
        DeathDamageRecapMod.proxy.openRecapGui(die(player));
        GuiScreen screen = client.field_71462_r;
        assertFalse(screen.func_73868_f());
        String first = draw(screen);
        assertTrue(first.contains("(15,20) #FFFFFF \"Damage taken 60 seconds before death\""));
        assertTrue(first.contains("\"Total Damage: 21.0\""));
        assertTrue(first.contains("(15,50) #FFFFFF \"Arrow from Skeleton\""));
        assertTrue(first.contains("\"Damage: 6.0 (28.6%)\""));
        assertTrue(first.contains("#FFAA00 \"Fire\""));
        assertTrue(first.contains("[rect] (15,80)-(195,88) #FFFFFF55"));
        assertTrue(first.contains("[rect] (205,50)-(207,235) #80000000"));
        // A +120 event while already at the top leaves the first row at y 50.
        Mouse.setEvent(0, 0, -1, 120);
        screen.func_146274_d();
        assertTrue(draw(screen).contains("(15,50) #FFFFFF \"Arrow from Skeleton\""));
        // Ten notches of -120 scroll to the bottom, where the draw output includes a rectangle
        // from (205,90) instead of (205,50).
        for (int notch = 0; notch < 10; notch++) {
            Mouse.setEvent(0, 0, -1, -120);
            screen.func_146274_d();
        }
        String bottom = draw(screen);
        assertTrue(bottom.contains("[rect] (15,225)-(105,233) #FFFFAA00"), bottom);
        assertTrue(bottom.contains("[rect] (205,90)-(207,235) #FFC0C0C0"), bottom);
        // Pressing e, LWJGL key code 18, closes the screen.
        screen.handleKeyboardInput('e', 18);
        assertNull(client.field_71462_r);
        client.func_147108_a(screen);
        // Once reopened, the screen also closes on this mouse event, leaving field_71462_r null
        // again.
        Mouse.setEvent(100, 100, 0, 0);
        screen.func_146274_d();
        assertNull(client.field_71462_r);
    }

    @Test
    void configMappingsNameAndColourTheRows() {
        String[] defaults = ClientConfig.damageMappings;
        // #12345 has only five hex digits, so the fall mapping is dropped with a warning and its
        // row falls back to the raw type fall, while the mob and arrow mappings rename and
        // recolour their rows.
        ClientConfig.damageMappings = new String[] {"mob=Attack=#FF5555", "arrow=Arrow=#FFFF55", "fall=Falling=#12345"};
        try {
            // parse() reads the static ClientConfig fields when it is called, so the resolver sees
            // the mappings set just above.
            ClientPresentationResolver resolver = new ClientPresentationResolver(ClientConfigParser.parse());
            EntityPlayerMP player = player();
            hit(player, zombieAttack(), 3.0F);
            hit(player, skeletonArrow(), 2.0F);
            hit(player, new DamageSource("fall"), 1.0F);
            // Rows come back largest first, 3, 2, 1, so indexes 0, 1 and 2 are the zombie, arrow
            // and fall rows.
            List<RecapRow> rows = die(player).getRows();
            ClientPresentationResolver.Presentation attack = resolver.resolve(rows.get(0));
            assertEquals("Attack - Zombie", attack.getLabel());
            assertEquals(0xFF5555, attack.getColor());
            assertEquals("Arrow from Skeleton", resolver.resolve(rows.get(1)).getLabel());
            // The arrow row's first trait, projectile, is expected in 0x55FFFF.
            assertEquals(0x55FFFF, resolver.resolve(rows.get(1)).getTraits().get(0).getColor());
            assertEquals("fall", resolver.resolve(rows.get(2)).getLabel());
            assertTrue(log.any("WARN Client presentation configuration: ignored damage type mapping with invalid"));
        } finally {
            ClientConfig.damageMappings = defaults;
        }
    }

    @Test
    void connectionCheckAcceptsTheSameProtocolOnly() {
        assertTrue(MOD.checkRemoteVersions(Collections.singletonMap("deathdamagerecap", "1.0.0"), Side.SERVER));
        // A missing mod entry is refused but not logged as Rejected on the SERVER side, whereas
        // the CLIENT-side refusal below is logged with its reason.
        assertFalse(MOD.checkRemoteVersions(Collections.emptyMap(), Side.SERVER));
        assertFalse(log.any("Rejected"));
        assertFalse(MOD.checkRemoteVersions(Collections.singletonMap("deathdamagerecap", "0.9.0"), Side.CLIENT));
        assertTrue(log.any("WARN Rejected incompatible CLIENT connection: Incompatible Damage Recap version 0.9.0"));
    }

    @Test
    void diagnosticsLogTheLifecycleRateLimitedAndOnlyWhenOn() throws Exception {
        EntityPlayerMP player = player();
        hit(player, zombieAttack(), 1.0F);
        die(player);
        // With diagnostic logging off, a full hit and death leaves no [recap-debug] lines.
        assertFalse(log.any("[recap-debug]"));
        DamageRecapConfig.enableDiagnosticLogging = true;
        try {
            // Twelve quick hits: ten accepted lines are logged and the other two are reported
            // later as accepted-rate-limit suppressed=2.
            for (int i = 0; i < 12; i++) {
                hit(player, zombieAttack(), 1.0F);
            }
            die(player);
            runRecapCommand(player);
            client.runScheduledTasks();
            DamageTracker.onPlayerLogout(new PlayerEvent.PlayerLoggedOutEvent(player));
        } finally {
            DamageRecapConfig.enableDiagnosticLogging = false;
        }
        assertEquals(10, log.lines.stream().filter(line -> line.contains("[recap-debug] accepted player=\"Alex\"")).count());
        // Each lifecycle step must log at INFO: frozen at death, sent by the command, received and
        // displayed on the client, and cleared at logout.
        for (String step : new String[] {"accepted-rate-limit suppressed=2", "frozen", "sent", "received", "displayed", "cleared"}) {
            assertTrue(log.any("INFO [recap-debug] " + step), step);
        }
    }
}
