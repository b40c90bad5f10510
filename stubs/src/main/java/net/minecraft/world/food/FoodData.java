// Stand-in for Minecraft: only what this mod calls, kept plain. A player's hunger: food level, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;

    public int standInFoodLevel() { return foodLevel; }
    public float standInSaturation() { return saturation; }
    public float standInExhaustion() { return exhaustion; }
    /** Adds exhaustion (clamped to 0..40); each full 4 uses up saturation first, then food. */
    public void m_38703_(float amount) {
        exhaustion = Math.min(Math.max(exhaustion + amount, 0.0F), 40.0F);
        while (exhaustion >= 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0) saturation = Math.max(saturation - 1.0F, 0.0F); else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
