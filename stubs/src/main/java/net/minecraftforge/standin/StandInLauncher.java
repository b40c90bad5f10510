// Stand-in for Forge's mod loader and Minecraft's single-player start: it does Forge's part and no more.
// It reads META-INF/mods.toml, applies the mixin configs, constructs the @Mod class with its mod event bus,
// registers the @Mod.EventBusSubscriber classes, fires the registry, config, setup, client registration and
// creative tab events, then starts the integrated server with one overworld and one player.
package net.minecraftforge.standin;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.standin.mixin.StandInMixins;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInLauncher {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** The other mods whose stand-ins are on the class path, as ModList reports them. */
    private static final String[] STAND_IN_MODS = {"minecraft", "forge", "crusty_chunks", "valkyrien_warium", "valkyrienskies", "geckolib", "ritchiesprojectilelib"};

    private static boolean started;
    private static String modId;
    private static IEventBus modBus;
    private static final List<String> subscribers = new ArrayList<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private static Path gameDir;
    private static GuiGraphics lastHud, lastScreen;

    /** What the last frame drew: the HUD, and the open screen. */
    public static GuiGraphics lastHud() { return lastHud; }
    public static GuiGraphics lastScreen() { return lastScreen; }

    private StandInLauncher() { }

    /** Called by StandInMain once the mixin configs are applied. */
    public static void main(String[] args) {
        startOnce();
        tick(40);
        report(System.out);
    }

    public static String modId() { return modId; }
    public static IEventBus modBus() { return modBus; }
    public static List<String> subscribers() { return subscribers; }
    public static Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    public static synchronized void startOnce() {
        if (started) return;
        started = true;
        try {
            Path modRoot = ModsToml.root();
            modId = ModsToml.modId();
            StandInMixins.bootstrap(ModsToml.mixinConfigs());

            gameDir = Files.createTempDirectory("wariumtactics-run");
            // These ids come from a fixed list and are reported as loaded, not found by scanning
            // mod files as Forge does.
            ModList.get().standInAdd(STAND_IN_MODS);
            ModList.get().standInAdd(modId);
            bootstrapVanilla();

            modBus = new EventBus();
            FMLJavaModLoadingContext.standInBegin(modId, modBus);
            List<String[]> annotated = scan(modRoot);
            // Each @Mod class under the mod root is built through its public no-argument
            // constructor, with no check of its value against the modId read from mods.toml.
            for (String[] a : annotated) if (a[1].equals("mod")) Class.forName(a[0]).getConstructor().newInstance();
            for (String[] a : annotated) {
                if (!a[1].equals("subscriber") || a[3].equals("server")) continue;
                // The annotation's modid attribute is never read, so each subscriber class under
                // the root is registered, whatever mod it names.
                Class<?> c = Class.forName(a[0]);
                (a[2].equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(c);
                subscribers.add(a[0] + " (" + a[2] + ")");
            }

            net.mcreator.crustychunks.CrustyChunksMod.standInLoad(modBus);
            for (IForgeRegistry<?> r : ForgeRegistries.standInAll()) modBus.post(new RegisterEvent(r));
            // Server configs are loaded here at startup, before any server exists; Forge loads
            // them when a server starts.
            for (ModConfig c : ModLoadingContext.standInConfigs()) c.standInLoad(gameDir.resolve(c.getType() == ModConfig.Type.SERVER ? "world/serverconfig" : "config"));
            modBus.post(new FMLCommonSetupEvent());
            com.wariumapi.WariumApi.standInAnnounceReady();

            EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
            modBus.post(layers);
            layers.standInLayers().forEach((id, def) -> Minecraft.m_91087_().m_167973_().standInRegister(id, def.get()));
            EntityRenderersEvent.RegisterRenderers rr = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(rr);
            EntityRendererProvider.Context ctx = new EntityRendererProvider.Context();
            rr.standInRenderers().forEach((type, provider) -> renderers.put(type, provider.create(ctx)));
            renderers.forEach((type, r) -> Minecraft.m_91087_().m_91290_().standInRegister(type, r));
            modBus.post(new net.minecraftforge.client.event.RegisterParticleProvidersEvent());
            modBus.post(new net.minecraftforge.client.event.RegisterShadersEvent(new net.minecraft.server.packs.resources.ResourceProvider() { }));
            modBus.post(new EntityRenderersEvent.AddLayers(new LinkedHashMap<>(Minecraft.m_91087_().m_91290_().standInSkins()), ctx));
            modBus.post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
            modBus.post(new FMLClientSetupEvent());
            // Only the public static ResourceKey fields of CreativeModeTabs get a
            // BuildCreativeModeTabContentsEvent, once each at startup, so tabs a mod adds get
            // none; Forge posts the event whenever it builds a tab's contents, modded tabs
            // included.
            for (Field f : CreativeModeTabs.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                    @SuppressWarnings("unchecked") ResourceKey<CreativeModeTab> key = (ResourceKey<CreativeModeTab>) f.get(null);
                    modBus.post(new BuildCreativeModeTabContentsEvent(key));
                }
            }

            MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
            // ServerAboutToStartEvent is the only server lifecycle event this method posts, and it
            // posts no login event for the player added below.
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
            StandInHost.server = server;
            ServerLevel overworld = server.m_129783_();
            ServerPlayer player = new ServerPlayer(server, overworld, "Player");
            player.m_6034_(0.5, 64, 0.5);
            overworld.m_7967_(player);
            server.m_6846_().standInAdd(player);
            StandInHost.clientPlayer = player;

            Minecraft mc = Minecraft.m_91087_();
            ClientLevel clientLevel = new ClientLevel(Level.f_46428_, overworld.standInBlocks());
            Level.standInLink(overworld, clientLevel);
            LocalPlayer local = new LocalPlayer(clientLevel, "Player");
            mc.standInJoin(clientLevel, local);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in host could not start the mod", e);
        }
    }

    /** Runs n game ticks: the server's, then the client's with one rendered frame. */
    public static void tick(int n) {
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < n; i++) {
            // Server and client work alternate on the calling thread, with no separate server
            // thread as in Minecraft's single-player game.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            StandInHost.server.standInTick();
            org.valkyrienskies.mod.common.VSGameUtilsKt.standInTickAll();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            for (Runnable r; (r = StandInHost.nextClientTask()) != null; ) r.run();
            if (mc.f_91074_ != null) mc.f_91074_.standInMirror(StandInHost.clientPlayer());
            mc.standInTick();
            mc.standInRenderLevel(0.0F);
            GuiGraphics hud = new GuiGraphics(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            // Pre, then Post unless a listener cancels Pre, but no vanilla overlay is drawn
            // between them, so the HUD holds only what listeners drew.
            for (VanillaGuiOverlay o : VanillaGuiOverlay.values())
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), hud, o.type())))
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), hud, o.type()));
            lastHud = hud;
            lastScreen = mc.standInRenderScreen(0, 0, 0.0F);
        }
    }

    public static void report(PrintStream out) {
        out.println("Mod " + modId + " loaded in the stand-in host");
        for (IForgeRegistry<?> r : ForgeRegistries.standInAll()) {
            List<String> ids = new ArrayList<>();
            for (ResourceLocation id : r.getKeys()) if (id.m_135827_().equals(modId)) ids.add(id.m_135815_());
            if (!ids.isEmpty()) out.println("registry " + r.getRegistryKey().location() + ": " + String.join(", ", ids));
        }
        NetworkRegistry.standInChannels().forEach((name, channel) -> {
            List<String> msgs = new ArrayList<>();
            for (Class<?> c : channel.standInMessages()) msgs.add(c.getName().substring(c.getName().lastIndexOf('.') + 1));
            out.println("channel " + name + ": " + String.join(", ", msgs));
        });
        for (String s : subscribers) out.println("subscriber " + s);
        for (ModConfig c : ModLoadingContext.standInConfigs()) out.println("config " + c.getType() + " " + c.getFileName());
        for (String s : StandInMixins.applied()) out.println("mixin " + s);
        for (EntityType<?> t : renderers.keySet()) out.println("renderer " + ForgeRegistries.ENTITY_TYPES.getKey(t));
    }

    /** Loads the vanilla content classes, which put their entries in the registries. */
    private static void bootstrapVanilla() throws ClassNotFoundException {
        for (String c : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents", "net.mcreator.valkyrienwarium.ValkyrienWariumMod"})
            Class.forName(c);
    }

    /** Each class of the mod with @Mod or @Mod.EventBusSubscriber: {name, "mod"|"subscriber", bus, "client"|"server"|"both"}. */
    private static List<String[]> scan(Path root) throws IOException {
        List<String[]> out = new ArrayList<>();
        List<Path> classes;
        try (Stream<Path> s = Files.walk(root)) { classes = s.filter(p -> p.toString().endsWith(".class")).sorted().toList(); }
        for (Path p : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(p));
            String name = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (desc.equals(MOD_ANNOTATION)) out.add(new String[]{name, "mod", "", ""});
                    if (!desc.equals(SUBSCRIBER_ANNOTATION)) return null;
                    String[] entry = {name, "subscriber", "FORGE", "both"};
                    out.add(entry);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visitEnum(String key, String d, String value) { if (key.equals("bus")) entry[2] = value; }
                        @Override public AnnotationVisitor visitArray(String key) {
                            if (!key.equals("value")) return null;
                            entry[3] = "";
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visitEnum(String k, String d, String value) { entry[3] = entry[3].isEmpty() || entry[3].equals(value.toLowerCase()) ? value.toLowerCase() : "both"; }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        for (String[] e : out) if (e[3].equals("dedicated_server")) e[3] = "server";
        return out;
    }
}
