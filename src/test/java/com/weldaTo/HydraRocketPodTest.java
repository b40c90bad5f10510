/*
 * Checks the Hydra rocket pod block: placing it with or without a chamber behind it, loading and
 * unloading rockets by using items on it, switching fire mode with a wrench, and firing it from a
 * redstone signal beside it or from a trigger value on a linked control node. The static helpers
 * pod, use and rockets are shared with HydraRocketTest, so the player position, facing and search
 * box they use matter there too. Ammo counts, projectile velocities and chat messages are read
 * after each action.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.HydraRocketContent;
import com.weldaTo.compat.HydraRocketPodBlockEntity;
import com.weldaTo.compat.HydraRocketProjectileEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class HydraRocketPodTest {
    /** A pod at pos facing north (placed by a player looking south) with its chamber behind it, loaded with n HE rockets. */
    static HydraRocketPodBlockEntity pod(BlockPos pos, boolean chamber, int n) {
        // Yaw is set before either placement so both blocks take the same facing.
        Play.player().m_146922_(0.0F);
        // The chamber goes down first, on the block behind the pod.
        if (chamber) Play.place(HydraRocketContent.HYDRA_ROCKET_CHAMBER_ITEM.get(), pos.m_122019_());
        Play.place(HydraRocketContent.HYDRA_ROCKET_POD_ITEM.get(), pos);
        // Each use loads one rocket from a fresh one-item stack.
        for (int i = 0; i < n; i++) use(new ItemStack(HydraRocketContent.HYDRA_ROCKET.get()), pos);
        return (HydraRocketPodBlockEntity) Play.level().m_7702_(pos);
    }

    static ServerPlayer use(ItemStack stack, BlockPos pos) {
        // The player stands three blocks on the +Z side and hits the pod's top face at its centre;
        // it is returned so callers can read its inventory and messages.
        ServerPlayer p = Play.holding(stack, pos.m_7918_(0, 0, 3));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return p;
    }

    static List<HydraRocketProjectileEntity> rockets(BlockPos pos) {
        // Searches 100 blocks each way from pos; the tests here sit 300 blocks apart along X,
        // beyond that reach.
        return Play.level().m_45976_(HydraRocketProjectileEntity.class, new AABB(pos).m_82400_(100));
    }

    @Test
    void theWrenchSetsABurstTheRedstoneEdgeFiresItAlongTheFreshAim() {
        BlockPos pos = new BlockPos(10000, 64, 10000);
        ItemStack wrench = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", "vehicular_wrench")));
        HydraRocketPodBlockEntity pod = pod(pos, true, 0);
        // Two wrench uses step the fire mode twice, ending at BURST_3.
        use(wrench, pos);
        use(wrench, pos);
        assertEquals(HydraRocketPodBlockEntity.FireMode.BURST_3, pod.getFireMode());

        ItemStack last = null;
        // Twenty rockets are offered but only 19 load, so the pod holds 19 and the last stack
        // keeps its one item.
        for (int i = 0; i < 20; i++) use(last = new ItemStack(HydraRocketContent.HYDRA_ROCKET.get()), pos);
        assertEquals(19, pod.getAmmoCount());
        assertEquals(1, last.m_41613_());
        // Using an empty hand takes one rocket back into the inventory: 19 becomes 18, and the
        // message reads 18/19.
        ServerPlayer p = use(ItemStack.f_41583_, pos);
        assertEquals(18, pod.getAmmoCount());
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(HydraRocketContent.HYDRA_ROCKET.get())));
        assertEquals("Unloaded " + new ItemStack(HydraRocketContent.HYDRA_ROCKET.get()).m_41786_().getString() + " — 18/19", p.standInMessages.get(p.standInMessages.size() - 1).getString());

        // X and Pitch are written just before firing; the first rocket must then move +X and
        // upward while heading -Z, showing the aim is read at the moment of firing.
        pod.getPersistentData().m_128347_("X", 0.3);
        pod.getPersistentData().m_128347_("Pitch", 0.2);
        // Placing the signal block beside the pod is the rising edge; the first rocket of the
        // burst exists at once.
        Play.level().m_46597_(pos.m_122029_(), Play.SIGNAL.m_49966_());
        List<HydraRocketProjectileEntity> first = rockets(pos);
        assertEquals(1, first.size());
        Vec3 v = first.get(0).m_20184_();
        assertTrue(v.f_82479_ > 0 && v.f_82480_ > 0 && v.f_82481_ < 0);
        // After five ticks the three-round burst has spent three, 18 to 15; five more ticks with
        // the signal still on spend none, since only the edge fires.
        Play.tick(5);
        assertEquals(15, pod.getAmmoCount());
        Play.tick(5);
        assertEquals(15, pod.getAmmoCount());
        // Discards the rockets so they do not land in later tests.
        rockets(pos).forEach(r -> r.m_146870_());
    }

    @Test
    void withoutAChamberBehindItThePodRefusesToFire() {
        BlockPos pos = new BlockPos(10300, 64, 10000);
        HydraRocketPodBlockEntity pod = pod(pos, false, 2);
        // Messages are cleared so index 0 below is the refusal.
        Play.player().standInMessages.clear();
        Play.level().m_46597_(pos.m_122029_(), Play.SIGNAL.m_49966_());
        // Ammo stays at 2 and no rocket is spawned when there is no chamber.
        assertEquals(2, pod.getAmmoCount());
        assertTrue(rockets(pos).isEmpty());
        assertTrue(Play.player().standInMessages.get(0).getString().startsWith("Unable to fire"));
    }

    @Test
    void theLinkedControlsTriggerFiresOnItsRisingEdge() {
        BlockPos pos = new BlockPos(10600, 64, 10000);
        HydraRocketPodBlockEntity pod = pod(pos, true, 3);
        // The control node sits five blocks on the +Z side; ControlPos links the pod to it as a
        // packed long.
        BlockPos control = pos.m_7918_(0, 0, 5);
        Play.level().m_46597_(control, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("valkyrien_warium", "vehicle_control_node")).m_49966_());
        pod.getPersistentData().m_128356_("ControlPos", control.m_121878_());
        // A trigger value of 1.0 on the node is the rising edge; after three ticks one rocket has
        // gone, 3 to 2.
        Play.level().m_7702_(control).getPersistentData().m_128347_("Trigger0.0", 1.0);
        Play.tick(3);
        assertEquals(2, pod.getAmmoCount());
        Vec3 v = rockets(pos).get(0).m_20184_();
        // With no aim written the rocket flies straight -Z, with exactly zero X and Y velocity.
        assertTrue(v.f_82479_ == 0 && v.f_82480_ == 0 && v.f_82481_ < 0);
        // Three more ticks with the trigger still at 1.0 fire nothing, so only the rise counts.
        Play.tick(3);
        assertEquals(2, pod.getAmmoCount());
        rockets(pos).forEach(r -> r.m_146870_());
    }
}
