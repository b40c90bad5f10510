/*
 * Provides the client side of the radar filter: a two-column screen for editing a radar's slug
 * filter, and a HUD warning shown while the player rides a seat near a radar. On client setup the
 * HUD listener and two reply handlers are installed, and those handlers feed server replies into
 * the shared cache and into whichever filter screen is open. The screen only sends add and remove
 * requests; what it displays changes only when the server pushes a new list back. Each frame, the
 * HUD reads lock data from the seat through reflection and looks for a radar block nearby. Every
 * fourth tick it picks the moving ship nearest the target and checks that ship's slug against the
 * cached filter. It also asks the server for a transponder check, and it blinks a FRIENDLY label
 * if either check passes.
 */
package com.weldaTo.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subscribed on the mod bus for the client only, so onClientSetup runs once while the client is
 * being set up.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RadarSlugFilterClient {
    private RadarSlugFilterClient() { }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        // enqueueWork defers this block to the main thread, so the listener and the bridges are
        // installed there instead of on the parallel setup worker.
        e.enqueueWork(() -> {
            // The HUD listener goes on the game event bus rather than the mod bus this class is
            // subscribed to, because overlay render events are posted on the game bus.
            MinecraftForge.EVENT_BUS.addListener(Hud::onRenderGuiOverlay);

            // A pushed filter list always updates the per-radar cache the HUD reads. It refreshes
            // the open screen only when that screen belongs to the same radar position, so a reply
            // meant for another radar never replaces the list being shown.
            RadarSlugFilterFeature.ClientBridge.install((pos, slugs) -> {
                RadarSlugFilterFeature.ClientCache.put(pos, slugs);
                Minecraft mc = Minecraft.m_91087_();
                net.minecraft.client.gui.screens.Screen current = mc.f_91080_;
                if (current instanceof Screen s) {
                    if (s.m_6262_().radarPos.equals(pos)) s.setSlugs(slugs);
                }
            });

            // The ship list isn't tied to a radar, so it goes to whichever filter screen is open
            // and is dropped when none is.
            RadarSlugFilterFeature.ClientBridge.installShips(shipSlugs -> {
                Minecraft mc = Minecraft.m_91087_();
                net.minecraft.client.gui.screens.Screen current = mc.f_91080_;

                if (current instanceof Screen s) {
                    s.setAvailableShips(shipSlugs);
                }
            });
        });
    }

    public static final class Screen extends AbstractContainerScreen<RadarSlugFilterFeature.RadarMenu> {
        /**
         * Both lists start empty and are replaced whole by the setters when replies arrive, so
         * until then the columns draw no rows.
         */
        private List<String> slugs = new ArrayList<>();
        private List<String> availableShips = new ArrayList<>();

        /**
         * Column rectangles are in screen coordinates and are set in m_7856_ from the panel's
         * corner. Drawing and click hit-testing both use them, so any layout change applies to
         * both.
         */
        private int listX, listY, listW, listH;
        private int shipListX, shipListY, shipListW, shipListH;

        public Screen(RadarSlugFilterFeature.RadarMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            // With a 250 by 220 panel, the filter column spans x offsets 12 to 112 and the ship
            // column spans 120 to 240.
            this.f_97726_ = 250;
            this.f_97727_ = 220;
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            int left = f_97735_;
            int top = f_97736_;

            listX = left + 12;
            listY = top + 30;
            listW = 100;
            listH = 175;

            shipListX = left + 120;
            shipListY = top + 30;
            shipListW = 120;
            shipListH = 175;

            // Each time the screen initializes it asks for both lists; the replies come back
            // through the handlers installed in onClientSetup.
            RadarSlugFilterFeature.NET.sendToServer(new RadarSlugFilterFeature.ReqListC2S(this.f_97732_.radarPos));
            RadarSlugFilterFeature.NET.sendToServer(new RadarSlugFilterFeature.ReqShipsC2S());
        }

        public void setSlugs(List<String> list) {
            // The list is copied, so later changes to the caller's list don't alter what is drawn
            // or clicked.
            this.slugs = new ArrayList<>(list);
        }

        public void setAvailableShips(List<String> list) {
            this.availableShips = new ArrayList<>(list);
        }

        @Override
        protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) { }

        @Override
        protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
            // A translucent dark panel, a faint dark tint for the filter column and a faint blue
            // tint for the ship column.
            gg.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xAA000000);
            gg.m_280509_(listX, listY, listX + listW, listY + listH, 0x33000000);
            gg.m_280509_(shipListX, shipListY, shipListX + shipListW, shipListY + shipListH, 0x330000FF);
        }

        @Override
        public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            m_280273_(gg);
            super.m_88315_(gg, mouseX, mouseY, partialTick);

            gg.m_280056_(f_96547_, "Filter List", listX, f_97736_ + 20, 0xFFFFFF, false);
            gg.m_280056_(f_96547_, "Loaded Ships (+)", shipListX, f_97736_ + 20, 0xFFFFFF, false);

            // Rows are 12 px tall, starting 6 px below the column top. The loop stops once the
            // next row would begin more than 165 px down, so at most 14 rows show, at offsets 6,
            // 18, … 162.
            int y = listY + 6;
            for (String s : slugs) {
                boolean hovered = (mouseX >= listX && mouseX <= listX + listW &&
                        mouseY >= y && mouseY < y + 12);

                int color = hovered ? 0xFFFFFF : 0xFF5555;
                if (hovered) gg.m_280509_(listX, y, listX + listW, y + 12, 0x44FFFFFF);

                gg.m_280056_(f_96547_, "X " + s, listX + 4, y, color, false);
                y += 12;
                if (y > listY + listH - 10) break;
            }

            y = shipListY + 6;
            for (String s : availableShips) {
                boolean hovered = (mouseX >= shipListX && mouseX <= shipListX + shipListW &&
                        mouseY >= y && mouseY < y + 12);

                // The ship name is normalized before the lookup because the filter list is
                // compared against normalized slugs. A ship already in the filter is drawn grey
                // instead of green.
                boolean added = slugs.contains(RadarSlugFilterFeature.normalize(s));
                int color;

                if (added) color = hovered ? 0xEEEEEE : 0xAAAAAA;
                else color = hovered ? 0xFFFFFF : 0x55FF55;

                if (hovered) gg.m_280509_(shipListX, y, shipListX + shipListW, y + 12, 0x44FFFFFF);

                gg.m_280056_(f_96547_, "+ " + s, shipListX + 4, y, color, false);

                y += 12;
                if (y > shipListY + shipListH - 10) break;
            }

            // Tooltips are drawn last so they sit on top of the list text.
            m_280072_(gg, mouseX, mouseY);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                // Row index example: a click at listY + 30 gives floor((30 - 6) / 12) = 2, the
                // third slug. Clicks in the first 6 px give a negative index and are ignored.
                int idx = (int) Math.floor((mouseY - (listY + 6)) / 12.0);
                if (idx >= 0 && idx < slugs.size()) {
                    String s = slugs.get(idx);
                    // Only a request is sent; the entry disappears when the server pushes the
                    // updated list through the bridge.
                    RadarSlugFilterFeature.NET.sendToServer(new RadarSlugFilterFeature.RemoveSlugC2S(this.f_97732_.radarPos, s));
                    return true;
                }
            }

            if (mouseX >= shipListX && mouseX <= shipListX + shipListW && mouseY >= shipListY && mouseY <= shipListY + shipListH) {
                int idx = (int) Math.floor((mouseY - (shipListY + 6)) / 12.0);
                if (idx >= 0 && idx < availableShips.size()) {
                    String s = availableShips.get(idx);
                    // A ship already in the filter still consumes the click, but no request is
                    // sent for it.
                    if (!slugs.contains(RadarSlugFilterFeature.normalize(s))) {
                        RadarSlugFilterFeature.NET.sendToServer(new RadarSlugFilterFeature.AddSlugC2S(this.f_97732_.radarPos, s));
                    }
                    return true;
                }
            }

            return super.m_6375_(mouseX, mouseY, button);
        }
    }

    public static final class Hud {
        private static final boolean DEBUG = false;

        /**
         * Time of the last list request for each radar position, used to throttle requests;
         * entries are never removed.
         */
        private static final Map<BlockPos, Long> LAST_REQ_MS = new HashMap<>();

        /**
         * Game tick of the last slug check, with -1 meaning none yet. The overlay fires every
         * frame, which can be several times per tick, and this keeps the check from running twice
         * in one tick.
         */
        private static long LAST_FRIENDLY_CHECK_TICK = -1;
        private static boolean LAST_FRIENDLY_RESULT = false;
        private static String LAST_CHECKED_SLUG = null;
        // The server's transponder (IFF) answer for the locked target, kept until the next answer.
        private static boolean LAST_IFF_FRIENDLY = false;

        private static int DEBUG_SHIP_COUNT = -1;
        private static String DEBUG_SHIP_CLASS = null;
        private static String DEBUG_SHIPWORLD_CLASS = null;

        private static final ResourceLocation SMALL_RADAR =
                new ResourceLocation("crusty_chunks", "small_radar");
        private static final ResourceLocation MODULAR_CORE =
                new ResourceLocation("crusty_chunks", "modular_radar_core");
        private static final ResourceLocation LARGE_RADAR =
                new ResourceLocation("crusty_chunks", "large_radar");
        private static final ResourceLocation VS_WARIUM_SMALL_RADAR =
                new ResourceLocation("valkyrien_warium", "small_radar");
        private static final ResourceLocation VS_WARIUM_MODULAR_CORE =
                new ResourceLocation("valkyrien_warium", "modular_radar_core");

        /**
         * Ships whose velocity magnitude falls below this value are skipped when choosing the ship
         * at the target.
         */
        private static final double MIN_SPEED_25_MS = 1.25;

        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post e) {
            Minecraft mc = Minecraft.m_91087_();
            // There is no player or level outside a world, so the HUD draws nothing.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;

            GuiGraphics gg = e.getGuiGraphics();

            Entity vehicle = mc.f_91074_.m_20202_();
            // Every early exit clears the cached results, so a stale FRIENDLY answer never carries
            // over to a later lock or seat.
            if (vehicle == null || !isSeat(vehicle)) { resetFriendlyCache(); return; }

            // A radius of 8 scans a 17×17×17 cube, which is 4913 block lookups each frame.
            BlockPos radarPos = findNearestRadar(mc.f_91073_, vehicle.m_20183_(), 8);
            if (radarPos == null) { resetFriendlyCache(); return; }

            requestListIfNeeded(radarPos);

            Integer targets = readSeatInt(vehicle, "DATA_Targets");
            Integer selected = readSeatInt(vehicle, "DATA_SelectedTarget");
            // Both values must be positive for a lock; null means the seat field couldn't be read,
            // and it counts as no lock.
            boolean lockActive = (targets != null && selected != null && targets > 0 && selected > 0);
            if (!lockActive) { resetFriendlyCache(); return; }

            Integer tx = readSeatInt(vehicle, "DATA_TargetX");
            Integer ty = readSeatInt(vehicle, "DATA_TargetY");
            Integer tz = readSeatInt(vehicle, "DATA_TargetZ");
            if (tx == null || ty == null || tz == null) { resetFriendlyCache(); return; }

            BlockPos targetPos = new BlockPos(tx, ty, tz);

            // Re-evaluate the target ship only every 4th game tick
            long gameTick = mc.f_91073_.m_46467_();
            // True on ticks divisible by 4, so tick 100 runs the check and 101 to 103 reuse the
            // last result.
            boolean isCheckTick = (gameTick & 3) == 0;

            boolean alreadyCheckedThisTick = (LAST_FRIENDLY_CHECK_TICK == gameTick);

            if (isCheckTick && !alreadyCheckedThisTick) {
                LAST_FRIENDLY_CHECK_TICK = gameTick;

                String slugNow = getSlugFromNearestShip_MinSpeedOnly(mc.f_91073_, targetPos);
                LAST_CHECKED_SLUG = slugNow;

                // A missing or blank slug can't match the filter, so it counts as not friendly.
                if (slugNow == null || slugNow.isBlank()) {
                    LAST_FRIENDLY_RESULT = false;
                } else {
                    LAST_FRIENDLY_RESULT = RadarSlugFilterFeature.ClientCache.contains(radarPos, slugNow);
                }
                // Ask the server whether the target's transponder code matches ours; the answer
                // comes back through setExternalFriendlyResult.
                RadarTransponderFeature.NET.sendToServer(new RadarTransponderFeature.CheckIffC2S(radarPos, targetPos));
            }

            // Either source is enough. The transponder value is whatever the last reply set, so it
            // can belong to the previous check until the new reply arrives.
            boolean friendly = LAST_FRIENDLY_RESULT || LAST_IFF_FRIENDLY;
            if (!friendly) return;

            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            // The label is centred horizontally, 70 px above the bottom of the scaled window.
            int y = sh - 70;

            long t = mc.f_91073_.m_46467_();
            // Blinks with a period of 8 ticks: ticks 0 to 3 are shown and ticks 4 to 7 are hidden.
            boolean show = ((t / 4) % 2) == 0;
            if (!show) return;

            String text = "\u26a0 FRIENDLY \u26a0";
            gg.m_280137_(mc.f_91062_, text, sw / 2, y, 0x00FF00);
        }

        private static void resetFriendlyCache() {
            LAST_FRIENDLY_CHECK_TICK = -1;
            LAST_FRIENDLY_RESULT = false;
            LAST_CHECKED_SLUG = null;
            LAST_IFF_FRIENDLY = false;
        }

        public static void setExternalFriendlyResult(boolean friendly) {
            // Holds the latest transponder reply until the next one, or until resetFriendlyCache
            // clears it when the lock or seat is lost.
            LAST_IFF_FRIENDLY = friendly;
        }

        private static boolean isSeat(Entity e) {
            try {
                // The class is looked up by name, so when it isn't loaded every entity fails this
                // test and the HUD never goes past this point.
                Class<?> seatCls = Class.forName("net.mcreator.valkyrienwarium.entity.SeatEntityEntity");
                return seatCls.isInstance(e);
            } catch (Throwable t) {
                return false;
            }
        }

        private static void requestListIfNeeded(BlockPos radarPos) {
            // A request is sent only while the radar's list isn't cached, and at most once per
            // 1500 ms per radar. Requests at 0 ms and 1000 ms mean the second is skipped, while
            // 1600 ms would be sent.
            if (RadarSlugFilterFeature.ClientCache.has(radarPos)) return;

            long now = System.currentTimeMillis();
            long last = LAST_REQ_MS.getOrDefault(radarPos, 0L);
            if (now - last < 1500L) return;

            LAST_REQ_MS.put(radarPos, now);
            RadarSlugFilterFeature.NET.sendToServer(new RadarSlugFilterFeature.ReqListC2S(radarPos));
        }

        // Reads a synched int from the seat entity through its public static data accessor field
        private static Integer readSeatInt(Entity seat, String field) {
            try {
                Class<?> cls = Class.forName("net.mcreator.valkyrienwarium.entity.SeatEntityEntity");
                Field f = cls.getField(field);
                // The static field holds the accessor, and the value comes from the seat's synched
                // data. Any failure, such as a missing class, a missing field or a wrong value
                // type, is caught and yields null.
                EntityDataAccessor<Integer> acc = reportedCast(f.get(null));
                return seat.m_20088_().m_135370_(acc);
            } catch (Throwable t) {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        private static <T> EntityDataAccessor<T> reportedCast(Object acc) {
            return (EntityDataAccessor<T>) acc;
        }

        private static boolean isRadarBlock(Level level, BlockPos pos) {
            Block block = level.m_8055_(pos).m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key == null) return false;

            // Matching is by registry id, so the listed radar blocks from either namespace count.
            // A block with no registry key isn't a radar.
            return key.equals(SMALL_RADAR)
                    || key.equals(MODULAR_CORE)
                    || key.equals(LARGE_RADAR)
                    || key.equals(VS_WARIUM_SMALL_RADAR)
                    || key.equals(VS_WARIUM_MODULAR_CORE);
        }

        /**
         * Scans every block within the cube of side 2r+1 and keeps the one with the smallest
         * squared distance. Because the comparison is strict, a tie keeps the first block found in
         * dx, dy, dz loop order; null means no radar in range.
         */
        private static BlockPos findNearestRadar(Level level, BlockPos center, int r) {
            BlockPos best = null;
            int bestDist2 = Integer.MAX_VALUE;

            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos p = center.m_7918_(dx, dy, dz);
                        if (!isRadarBlock(level, p)) continue;

                        int d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 < bestDist2) {
                            bestDist2 = d2;
                            best = p.m_7949_();
                        }
                    }
                }
            }
            return best;
        }

        private static String getSlugFromNearestShip_MinSpeedOnly(Level level, BlockPos targetPos) {
            try {
                // The first pass counts at most 200 ships, only for the debug fields and to return
                // early when there are none. The collection is fetched again for the real search.
                Iterable<?> ships1 = getLoadedShipsClient(level);
                int count = 0;
                Object first = null;
                for (Object s : ships1) {
                    if (first == null) first = s;
                    count++;
                    if (count >= 200) break;
                }
                DEBUG_SHIP_COUNT = count;
                DEBUG_SHIP_CLASS = (first == null) ? null : first.getClass().getName();

                if (count == 0) return null;

                Iterable<?> ships = getLoadedShipsClient(level);
                Object bestShip = null;
                double bestDist = Double.MAX_VALUE;

                // Distances are measured from the centre of the target block.
                double tx = targetPos.m_123341_() + 0.5;
                double ty = targetPos.m_123342_() + 0.5;
                double tz = targetPos.m_123343_() + 0.5;

                for (Object ship : ships) {
                    Object velObj = tryMethodObj(ship, "getVelocity");
                    // The velocity must expose three numeric coordinates, or the ship is skipped.
                    if (velObj == null || !looksLikeVec3(velObj)) continue;

                    double vx = extractCoord(velObj, "x");
                    double vy = extractCoord(velObj, "y");
                    double vz = extractCoord(velObj, "z");
                    if (Double.isNaN(vx) || Double.isNaN(vy) || Double.isNaN(vz)) continue;

                    // For example, a velocity of (1, 0, 1) gives about 1.414 and is kept, while
                    // (1, 0, 0) gives 1.0 and is skipped.
                    double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
                    if (speed < MIN_SPEED_25_MS) continue;

                    // The ship position is its transform's position in the world
                    Object vecObj = tryMethodObj(tryMethodObj(ship, "getTransform"), "getPositionInWorld");
                    if (vecObj == null) continue;

                    double sx = extractCoord(vecObj, "x");
                    double sy = extractCoord(vecObj, "y");
                    double sz = extractCoord(vecObj, "z");
                    if (Double.isNaN(sx) || Double.isNaN(sy) || Double.isNaN(sz)) continue;

                    double dx = tx - sx;
                    double dy = ty - sy;
                    double dz = tz - sz;
                    // Squared distance is enough for picking the nearest, so no square root is
                    // taken.
                    double d2 = dx * dx + dy * dy + dz * dz;

                    if (d2 < bestDist) {
                        bestDist = d2;
                        bestShip = ship;
                    }
                }

                if (bestShip == null) return null;
                return tryShipSlug(bestShip);

            } catch (Throwable t) {
                // Any reflective failure during the search counts as no ship found.
                return null;
            }
        }

        private static Object tryMethodObj(Object obj, String name) {
            try {
                // Uses only public no-argument methods; any failure, including a null obj, returns
                // null.
                Method m = obj.getClass().getMethod(name);
                m.setAccessible(true);
                return m.invoke(obj);
            } catch (Throwable ignored) {
                return null;
            }
        }

        private static boolean looksLikeVec3(Object o) {
            double x = extractCoord(o, "x");
            double y = extractCoord(o, "y");
            double z = extractCoord(o, "z");
            return !Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z);
        }

        private static double extractCoord(Object posObj, String axis) {
            try {
                // Tries a getter such as getX(), then a method named after the axis, then a public
                // field, and returns NaN when none yields a Number.
                Method get = posObj.getClass().getMethod("get" + axis.toUpperCase(Locale.ROOT));
                Object v = get.invoke(posObj);
                if (v instanceof Number num) return num.doubleValue();
            } catch (Throwable ignored) { }
            try {
                Method m2 = posObj.getClass().getMethod(axis);
                Object v2 = m2.invoke(posObj);
                if (v2 instanceof Number num2) return num2.doubleValue();
            } catch (Throwable ignored) { }
            try {
                Field f = posObj.getClass().getField(axis);
                Object v = f.get(posObj);
                return (v instanceof Number num) ? num.doubleValue() : Double.NaN;
            } catch (Throwable ignored) { }
            return Double.NaN;
        }

        private static String tryShipSlug(Object ship) {
            // The first accessor that returns non-null wins, so a ship without a slug or name
            // falls back to the text of its id.
            return tryMethods(ship, "getSlug", "slug", "getName", "getShipName", "getId");
        }

        private static String tryMethods(Object obj, String... names) {
            for (String n : names) {
                try {
                    Method m = obj.getClass().getMethod(n);
                    m.setAccessible(true);
                    Object out = m.invoke(obj);
                    if (out == null) continue;
                    return out.toString();
                } catch (Throwable ignored) { }
            }
            return null;
        }

        /**
         * Looks up the ship world through a static one-argument method that takes a Level and
         * whose name contains both "ship" and "world". It then takes a no-argument method
         * returning a collection whose name contains "ship" and also "loaded" or "all", or equals
         * "ships". Since getMethods has no fixed order, the first match may differ between runs.
         * Every failure yields an empty list.
         */
        private static Iterable<?> getLoadedShipsClient(Level level) {
            try {
                Class<?> utils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");

                Method getShipWorld = null;
                for (Method m : utils.getDeclaredMethods()) {
                    if (!Modifier.isStatic(m.getModifiers())) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length != 1) continue;
                    if (!Level.class.isAssignableFrom(p[0])) continue;

                    String n = m.getName().toLowerCase(Locale.ROOT);
                    if (n.contains("ship") && n.contains("world")) {
                        getShipWorld = m;
                        break;
                    }
                }

                if (getShipWorld == null) return Collections.emptyList();

                getShipWorld.setAccessible(true);
                Object shipWorld = getShipWorld.invoke(null, level);
                if (shipWorld == null) return Collections.emptyList();

                DEBUG_SHIPWORLD_CLASS = shipWorld.getClass().getName();

                for (Method m : shipWorld.getClass().getMethods()) {
                    if (m.getParameterCount() != 0) continue;
                    Class<?> rt = m.getReturnType();
                    if (!(Iterable.class.isAssignableFrom(rt) || Collection.class.isAssignableFrom(rt))) continue;

                    String nm = m.getName().toLowerCase(Locale.ROOT);
                    boolean looksLikeLoaded =
                            nm.contains("ship") &&
                                    (nm.contains("loaded") || nm.equals("ships") || nm.contains("all"));

                    if (!looksLikeLoaded) continue;

                    Object out = m.invoke(shipWorld);
                    if (out instanceof Iterable<?> it) return it;
                    if (out instanceof Collection<?> c) return c;
                }

                return Collections.emptyList();
            } catch (Throwable t) {
                return Collections.emptyList();
            }
        }
    }
}
