/*
 * Links a mine-cluster rocket assembly to a weapon control block when a player right-clicks it
 * with a linker tool, and provides helpers that read channel, control position and trigger values
 * back out of block NBT. An assembly is an ordinance core with a mine-cluster warhead on its
 * launch side and a thruster or fins behind it, and resolveMineClusterAssemblyCore finds that core
 * from a click on any of the three blocks. The click handler stores the control position in the
 * core's persistent data under three key formats, registers the link with WeaponHudLinkSavedData
 * and consumes the event. The read helpers accept any of those formats and fall back to 0 or null
 * instead of throwing.
 */
package com.weldaTo.compat;

import com.weldaTo.compat.weapon.WeaponHudLinkSavedData;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public final class MineClusterControlSupport {
	private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
	private static final ResourceLocation MULTI_LINKER_ID = new ResourceLocation("valkyrien_warium", "multi_linker_tool");
	private static final ResourceLocation ORDINANCE_THRUSTER_ID = new ResourceLocation("crusty_chunks", "ordinance_thruster");
	private static final ResourceLocation ORDINANCE_FINS_ID = new ResourceLocation("crusty_chunks", "ordinance_fins");

	private MineClusterControlSupport() {
	}

	/**
	 * Channels are limited to 0 through 9, so -2 becomes 0 and 14 becomes 9.
	 */
	public static int clampChannel(int ch) {
		if (ch < 0) return 0;
		return Math.min(ch, 9);
	}

	/**
	 * Prefers the Channel key, then WeaponChannel; a null tag, missing keys or any exception while
	 * reading all give channel 0.
	 */
	public static double readChannel(CompoundTag tag) {
		if (tag == null) {
			return 0;
		}
		try {
			if (tag.m_128441_("Channel")) {
				return tag.m_128459_("Channel");
			}
		} catch (Throwable ignored) {
		}
		try {
			return tag.m_128441_("WeaponChannel") ? tag.m_128459_("WeaponChannel") : 0;
		} catch (Throwable ignored) {
			return 0;
		}
	}

	/**
	 * Tries the packed long under ControlPos, then the one under WeaponControlPos, then separate
	 * ControlX/Y/Z doubles, so any of the formats the link handler writes resolves. Returns null
	 * when none is present or readable.
	 */
	public static BlockPos readControlPos(CompoundTag tag) {
		if (tag == null) {
			return null;
		}
		try {
			if (tag.m_128441_("ControlPos")) {
				return BlockPos.m_122022_(tag.m_128454_("ControlPos"));
			}
		} catch (Throwable ignored) {
		}
		try {
			if (tag.m_128441_("WeaponControlPos")) {
				return BlockPos.m_122022_(tag.m_128454_("WeaponControlPos"));
			}
		} catch (Throwable ignored) {
		}
		try {
			if (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ")) {
				return BlockPos.m_274561_(tag.m_128459_("ControlX"), tag.m_128459_("ControlY"), tag.m_128459_("ControlZ"));
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	public static double readControlTrigger(BlockEntity controlBe, double channelValue) {
		if (controlBe == null) {
			return 0;
		}
		return readControlTrigger(controlBe.getPersistentData(), channelValue);
	}

	public static double readControlTrigger(CompoundTag tag, double channelValue) {
		if (tag == null) {
			return 0;
		}
		// The key is built from the double itself, so channel 3.0 looks for Trigger3.0 and channel
		// 3.7 looks for Trigger3.7.
		String exact = "Trigger" + channelValue;
		try {
			if (tag.m_128441_(exact)) {
				return tag.m_128459_(exact);
			}
		} catch (Throwable ignored) {
		}

		// Fallbacks use the floored, clamped channel: 3.7 then tries Trigger3.0, Trigger3 and
		// finally the bare Trigger key, while 12.0 falls to channel 9. A tag with none of these
		// keys reads 0.
		int ch = clampChannel((int) Math.floor(channelValue));
		String[] fallbacks = {"Trigger" + ch + ".0", "Trigger" + ch, "Trigger"};
		for (String key : fallbacks) {
			try {
				if (tag.m_128441_(key)) {
					return tag.m_128459_(key);
				}
			} catch (Throwable ignored) {
			}
		}
		return 0;
	}

	/**
	 * Wall-attachable blocks launch away from their mount: floor-mounted points up,
	 * ceiling-mounted down, and wall-mounted along their facing. Blocks with only a facing use it,
	 * and anything else, including null, defaults to NORTH.
	 */
	public static Direction getLaunchDirection(BlockState state) {
		if (state == null) {
			return Direction.NORTH;
		}
		if (state.m_61138_(BlockStateProperties.f_61376_) && state.m_61138_(BlockStateProperties.f_61374_)) {
			AttachFace face = state.m_61143_(BlockStateProperties.f_61376_);
			if (face == AttachFace.FLOOR) {
				return Direction.UP;
			}
			if (face == AttachFace.CEILING) {
				return Direction.DOWN;
			}
			return state.m_61143_(BlockStateProperties.f_61374_);
		}
		if (state.m_61138_(BlockStateProperties.f_61374_)) {
			return state.m_61143_(BlockStateProperties.f_61374_);
		}
		return Direction.NORTH;
	}

	public static boolean matchesOrientation(BlockState stateA, BlockState stateB) {
		if (stateA == null || stateB == null) {
			return false;
		}
		// States are compared only when both carry the face and facing properties. If either lacks
		// them the pair counts as matching, while null on either side never matches.
		if (stateA.m_61138_(BlockStateProperties.f_61376_) && stateA.m_61138_(BlockStateProperties.f_61374_)) {
			if (stateB.m_61138_(BlockStateProperties.f_61376_) && stateB.m_61138_(BlockStateProperties.f_61374_)) {
				return stateA.m_61143_(BlockStateProperties.f_61376_) == stateB.m_61143_(BlockStateProperties.f_61376_)
						&& stateA.m_61143_(BlockStateProperties.f_61374_) == stateB.m_61143_(BlockStateProperties.f_61374_);
			}
			return true;
		}
		return true;
	}

	public static boolean isMineClusterOrdinanceCore(Level level, BlockPos corePos) {
		return resolveMineClusterAssemblyCore(level, corePos) != null;
	}

	public static BlockPos resolveMineClusterAssemblyCore(Level level, BlockPos clickedPos) {
		if (level == null || clickedPos == null) {
			return null;
		}

		BlockState clickedState = level.m_8055_(clickedPos);
		// A click directly on a valid core returns that core without looking at its neighbors.
		if (clickedState.m_60734_() == CrustyChunksModBlocks.ORDINANCE_CORE.get() && isMineClusterCoreState(level, clickedPos, clickedState)) {
			return clickedPos;
		}

		// Otherwise a neighboring core claims the click only if the clicked block is its head or
		// rear along its launch axis. For example, a floor-mounted core launches UP, so clicking
		// the warhead above or the thruster below resolves to it, while a block beside it does
		// not.
		for (Direction d : Direction.values()) {
			BlockPos maybeCore = clickedPos.m_121945_(d);
			BlockState coreState = level.m_8055_(maybeCore);
			if (coreState.m_60734_() == CrustyChunksModBlocks.ORDINANCE_CORE.get() && isMineClusterCoreState(level, maybeCore, coreState)) {
				Direction launch = getLaunchDirection(coreState);
				BlockPos headPos = maybeCore.m_121945_(launch);
				BlockPos rearPos = maybeCore.m_121945_(launch.m_122424_());
				if (clickedPos.equals(headPos) || clickedPos.equals(rearPos)) {
					return maybeCore;
				}
			}
		}

		return null;
	}

	/**
	 * The head must be the mine-cluster warhead, oriented like the core. The rear is matched by
	 * registry id against the ordinance thruster and fins.
	 */
	private static boolean isMineClusterCoreState(Level level, BlockPos corePos, BlockState coreState) {
		Direction launch = getLaunchDirection(coreState);
		BlockPos headPos = corePos.m_121945_(launch);
		BlockPos rearPos = corePos.m_121945_(launch.m_122424_());
		BlockState headState = level.m_8055_(headPos);
		if (headState.m_60734_() != MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get()) {
			return false;
		}
		if (!matchesOrientation(coreState, headState)) {
			return false;
		}
		ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(level.m_8055_(rearPos).m_60734_());
		return ORDINANCE_THRUSTER_ID.equals(rearId) || ORDINANCE_FINS_ID.equals(rearId);
	}

	/**
	 * Both the single and multi linker items count, matched by registry id.
	 */
	private static boolean isLinkerTool(ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return id != null && (id.equals(LINKER_ID) || id.equals(MULTI_LINKER_ID));
	}

	/**
	 * The control block chosen with the linker is read from the SelectedX/Y/Z doubles in the
	 * stack's tag, and all three must be present.
	 */
	private static BlockPos readSelectedControlPos(ItemStack held) {
		CompoundTag tag = held.m_41783_();
		if (tag == null) {
			return null;
		}
		if (tag.m_128441_("SelectedX") && tag.m_128441_("SelectedY") && tag.m_128441_("SelectedZ")) {
			return BlockPos.m_274561_(tag.m_128459_("SelectedX"), tag.m_128459_("SelectedY"), tag.m_128459_("SelectedZ"));
		}
		return null;
	}

	/**
	 * Runs at highest priority and cancels the event on success, so the linker's normal use does
	 * not also handle the click. Only main-hand, server-side clicks with a linker that holds a
	 * selection, aimed at a recognized assembly, get as far as writing data.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onLinkMineClusterAssembly(PlayerInteractEvent.RightClickBlock event) {
		if (event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		Level level = event.getLevel();
		if (level.f_46443_) return;

		Player player = event.getEntity();
		ItemStack held = player.m_21120_(event.getHand());
		if (!isLinkerTool(held)) {
			return;
		}

		BlockPos controlPos = readSelectedControlPos(held);
		if (controlPos == null) {
			return;
		}

		BlockPos corePos = resolveMineClusterAssemblyCore(level, event.getPos());
		if (corePos == null) {
			return;
		}

		BlockEntity coreBe = level.m_7702_(corePos);
		if (coreBe == null) return;

		CompoundTag tag = coreBe.getPersistentData();
		boolean alreadyLinked = false;
		// Remembered so that relinking to the same control block stays silent.
		BlockPos prior = readControlPos(tag);
		if (prior != null) {
			alreadyLinked = prior.equals(controlPos);
		}

		// All three position formats are written so that readControlPos and any reader expecting
		// one of these keys find the same target. Marking the block entity changed afterwards gets
		// the data saved.
		tag.m_128347_("ControlX", controlPos.m_123341_());
		tag.m_128347_("ControlY", controlPos.m_123342_());
		tag.m_128347_("ControlZ", controlPos.m_123343_());
		tag.m_128356_("ControlPos", controlPos.m_121878_());
		tag.m_128356_("WeaponControlPos", controlPos.m_121878_());
		coreBe.m_6596_();

		if (level instanceof ServerLevel serverLevel) {
			// The channel comes from the core's own tag, so a core without one registers on
			// channel 0.
			int channel = clampChannel((int) Math.floor(readChannel(tag)));
			WeaponHudLinkSavedData.get(serverLevel).linkWeapon(controlPos, channel, corePos);
			// Schedules a tick on the core block one game tick later.
			serverLevel.m_186460_(corePos, level.m_8055_(corePos).m_60734_(), 1);
		}

		BlockState coreState = level.m_8055_(corePos);
		// Sends a block update with the same old and new state so clients see the changed core.
		level.m_7260_(corePos, coreState, coreState, 3);

		if (!alreadyLinked) {
			player.m_5661_(Component.m_237113_("Link Succesful!").m_130940_(ChatFormatting.GOLD), true);
		}
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}
}
