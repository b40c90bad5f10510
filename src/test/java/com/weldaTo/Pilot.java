package com.weldaTo;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInLauncher;

/** Helpers for x in [8000, 9000): Valkyrien Warium's tools, a right click, and what the pilot HUD drew. */
final class Pilot {
    private Pilot() { }

    static ItemStack vw(String id) { return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", id))); }

    /** The linker carrying the control block it selected. */
    static ItemStack linker(BlockPos control) {
        ItemStack s = vw("linker");
        CompoundTag t = s.m_41784_();
        t.m_128347_("SelectedX", control.m_123341_());
        t.m_128347_("SelectedY", control.m_123342_());
        t.m_128347_("SelectedZ", control.m_123343_());
        return s;
    }

    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        return p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Each of the player's clicks on the blocks with the stack, standing next to the first. */
    static ServerPlayer useOn(ItemStack stack, BlockPos... blocks) {
        ServerPlayer p = Play.holding(stack, blocks[0].m_7918_(0, 0, -2));
        for (BlockPos b : blocks) use(p, b);
        return p;
    }

    /** The HUD's text draws over the next n ticks. */
    static List<GuiGraphics.Draw> hud(int n) {
        List<GuiGraphics.Draw> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Play.tick(1);
            StandInLauncher.lastHud().standInDraws().stream().filter(d -> d.text() != null).forEach(out::add);
        }
        return out;
    }

    static List<String> texts(List<GuiGraphics.Draw> draws) { return draws.stream().map(GuiGraphics.Draw::text).toList(); }
}
