// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: its level and player (given by the host with standInJoin), the camera entity, the
 * open screen, options, font, window (854x480 pixels at gui scale 2, so screens get 427x240),
 * sounds and renderers (which draw nothing).
 */
public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");   // on macOS
    private static Minecraft instance;

    public ClientLevel f_91073_;                 // level
    public LocalPlayer f_91074_;                 // player
    public MultiPlayerGameMode f_91072_;         // game mode (set on joining a level)
    public Screen f_91080_;                      // open screen
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window(854, 480, 2.0);
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, f_91002_);
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher();
    private Entity cameraEntity;
    private float partialTick;

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public SoundManager m_91106_() { return soundManager; }
    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainTarget; }                 // main render target
    public float m_91296_() { return partialTick; }                       // partial tick of this frame
    public EntityModelSet m_167973_() { return entityModels; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderer; }
    public BlockRenderDispatcher standInBlockRenderer() { return blockRenderer; }

    public Entity m_91288_() { return cameraEntity; }   // camera entity

    public void m_91118_(Entity entity) {                // set camera entity
        cameraEntity = entity;
        f_91063_.m_109106_(entity);
    }

    /** Show a screen (null closes the open one); the new screen is inited at the gui size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.standInInit(this, window.m_85445_(), window.m_85446_());
    }

    // ---- host plumbing ----

    /** Join a level with a player: the player becomes the camera entity. */
    public void standInJoin(ClientLevel level, LocalPlayer player) {
        f_91073_ = level;
        f_91074_ = player;
        f_91072_ = level == null ? null : new MultiPlayerGameMode();
        m_91118_(player);
    }

    /**
     * One client tick, as the game runs it: ClientTickEvent START, the open screen, the level
     * (block entities and entities), the local player's movement input, the sounds, ClientTickEvent END.
     */
    public void standInTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91073_.standInTick();
        if (f_91074_ != null) {   // the local player reads its movement keys (sneak: shift), then mods may change them
            f_91074_.input.f_108573_ = f_91066_.f_92090_.m_90857_();
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.MovementInputUpdateEvent(f_91074_, f_91074_.input));
        }
        soundManager.standInTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame of the world: the mouse turns the player, then the camera and level are set up and "drawn". */
    public void standInRenderLevel(float partialTick) {
        this.partialTick = partialTick;
        mouseHandler.m_91523_();
        if (f_91073_ != null) f_91063_.m_109089_(partialTick, System.nanoTime(), new PoseStack());
    }

    /** Draw the open screen (if any) with the mouse at x, y; returns what was drawn. */
    public GuiGraphics standInRenderScreen(int mouseX, int mouseY, float partialTick) {
        GuiGraphics g = new GuiGraphics(window.m_85445_(), window.m_85446_());
        if (f_91080_ != null) f_91080_.m_88315_(g, mouseX, mouseY, partialTick);
        return g;
    }
}
