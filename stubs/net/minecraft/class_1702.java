// Stand-in for Minecraft's HungerManager (class_1702), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Food level (0-20) and saturation. */
public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int method_7586() {
        return foodLevel;
    }

    public float method_7589() {
        return saturationLevel;
    }

    /**
     * Clamped, unlike the game's plain setter.
     */
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public void setSaturationLevel(float saturationLevel) {
        this.saturationLevel = Math.max(0.0F, Math.min(saturationLevel, foodLevel));
    }
}
